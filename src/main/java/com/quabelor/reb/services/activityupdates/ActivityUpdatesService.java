package com.quabelor.reb.services.activityupdates;

import java.util.Collection;
import java.util.List;

/** The activity updates (such as the initiation update) a presentation sends, and to whom. */
public interface ActivityUpdatesService {

  /** The target names the presentation's initiation update goes to; empty when it sends none. */
  Collection<String> retrieveInitiationTargets(Long presentationId);

  /** The device names the presentation's activity updates are limited to; empty for no limit. */
  List<String> retrieveDeviveFilterNames(Long presentationId);
}

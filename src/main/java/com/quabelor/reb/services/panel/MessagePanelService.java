package com.quabelor.reb.services.panel;

import com.quabelor.reb.client.panel.FormHandlingOptionSection;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.system.SystemMessagePanel;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.client.system.SystemPanelSection;

import java.util.List;

/** The stored message panels (forms) of applications, and the system's own message panels. */
public interface MessagePanelService {

  /** The panel through which the system sends this type of message, or null when there is none. */
  SystemMessagePanel retrieveSystemMessagePanelByType(SystemMessageType systemMessageType);

  /** The custom sections of a system message panel, in order. */
  List<SystemPanelSection> getSystemPanelCustomSections(long systemMessagePanelId);

  /** The handling options section of a message panel. */
  FormHandlingOptionSection getHandlingPanelSection(long messagePanelId);

  /** The organization's message panels of an application. */
  List<MessagePanel> getPanelsByAppId(long orgId, long applicationId);
}

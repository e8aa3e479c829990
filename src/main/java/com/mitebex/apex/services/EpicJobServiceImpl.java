package com.mitebex.apex.services;

import com.mitebex.apex.services.view.EpicJobService;

/**
 * The EPIC job service of the data synchronizer's context (transactionalEpicJobService), which the
 * synchronizer hands to its job monitor. The interface declares no calls yet, so it keeps nothing.
 */
public class EpicJobServiceImpl implements EpicJobService {
}

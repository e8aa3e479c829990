/*
 * Runs a request through every prefilter and then through the filters in insertion order, all
 * under one lock. The run stops at the first REJECT, and timings and counts are recorded on a
 * FilterChainResult. That final result is then passed to every stateful filter's update. The
 * chain's ticker is handed to ticker-aware filters and prefilters when they are added.
 */
package com.quabelor.notification.filter.filter;

import com.github.benmanes.caffeine.cache.Ticker;
import com.google.common.annotations.VisibleForTesting;
import com.quabelor.notification.filter.domain.NotificationRequest;
import com.quabelor.notification.filter.logging.FormattedLogging;

import java.time.Duration;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import lombok.NonNull;

public class FilterChain implements StatefulNotificationFilter, TickerAware, SlidingWindowFilter {
	/**
	 * The single monitor guarding registration, ticker changes, filtering and updates, so a
	 * running request sees a fixed set of filters.
	 */
	private final Object lock = new Object[0];
	private static final FormattedLogging log = FormattedLogging.getLogger(FilterChain.class);

	private static final UUID FILTER_CHAIN_UUID = UUID.fromString("f398dca3-5748-4f11-a357-22c3c74a388a");

	/**
	 * Keyed by filter id, with insertion order preserved. Re-adding an existing id replaces the
	 * filter but keeps its original position.
	 */
	@VisibleForTesting
	private final Map<UUID, NotificationFilter> filters = Collections.synchronizedMap(new LinkedHashMap<>());

	/**
	 * Prefilters can only be appended here, and duplicates are kept.
	 */
	private final List<Prefilter> prefilters = new CopyOnWriteArrayList<>();

	/**
	 * Null until setTicker or resetState runs, so filters added before then receive null.
	 */
	private Ticker ticker = null;

	public FilterChain add(@NonNull NotificationFilter filter) {
		synchronized (lock) {
			if (filter instanceof TickerAware) {
				((TickerAware) filter).setTicker(this.ticker);
			}
			// A filter whose id is already present replaces the previous one.
			filters.put(filter.getId(), filter);
		}
		return this;
	}

	public FilterChain addOrUpdate(@NonNull NotificationFilter newOrUpdatedFilter) {
		synchronized (lock) {
			// Re-entering the same monitor inside add is allowed because Java monitors are
			// reentrant.
			return add(newOrUpdatedFilter);
		}
	}

	public FilterChain remove(@NonNull UUID filterId) {
		synchronized (lock) {
			filters.remove(filterId);
		}
		return this;
	}

	/**
	 * Unlocked read: the synchronized map makes this single lookup atomic.
	 */
	public boolean hasFilter(UUID filterId) {
		return filters.containsKey(filterId);
	}

	public FilterChain addPrefilter(@NonNull Prefilter filter) {
		synchronized(lock) {
			if (filter instanceof TickerAware) {
				((TickerAware) filter).setTicker(this.ticker);
			}
			prefilters.add(filter);
		}
		return this;
	}

	@Override
	public void setTicker(@NonNull Ticker ticker) {
		synchronized (lock) {
			// Only filters added later get this ticker; filters already registered are not told.
			this.ticker = ticker;
		}
	}

	@Override
	public void resetState(@NonNull Ticker ticker) {
		synchronized(lock) {
			this.ticker = ticker;

			// Only stateful filters are reset; prefilters and stateless filters are left as they
			// are.
			for (NotificationFilter filter : filters.values()) {
				if (filter instanceof StatefulNotificationFilter) {
					((StatefulNotificationFilter) filter).resetState(ticker);
				}
			}
		}
	}

	@Override
	public UUID getId() {
		return FILTER_CHAIN_UUID;
	}

	@Override
	public Duration getLookbackInterval() {
		// Longest lookback among sliding-window children, e.g. 5 minutes and 1 hour give 1 hour,
		// or null when no child has a window.
		return filters.values().stream().filter(i -> (i instanceof SlidingWindowFilter))
			.map(i -> ((SlidingWindowFilter) i).getLookbackInterval())
			.max(Comparator.comparing(i -> i))
			.orElse(null);
	}

	/**
	 * Counts filters that are instances of the given class and also report themselves as global.
	 */
	public int countGlobalFilterOfType(Class<? extends ConfigurableFilter> filterClass) {
		return filters.values().stream()
			.filter(f -> filterClass.isInstance(f) && ((ConfigurableFilter) f).isGlobal())
			.collect(Collectors.toList()).size();
	}

	@Override
	public FilterChainResult filter(@NonNull NotificationRequest request) {
			synchronized (lock) {
			// Stays ACCEPT with no reason or filter id unless some filter rejects, even when every
			// filter abstains.
			FilterChainResult finalResult = new FilterChainResult(new FilterResult(FilterResultStatus.ACCEPT));

			// Apply prefilters to request; prefilters are not timed individually.
			// Prefilter results are not checked, so prefilters can't Reject events.
			long start = System.currentTimeMillis();
			long totalHydrationTimeMillis = 0;
			int prefiltersApplied = 0;
			int filtersApplied = 0;
			// Hydration time is summed and logged only for prefilters that report one. The MDC is
			// refreshed after each prefilter.
			for (Prefilter prefilter : prefilters) {
				PrefilterResult result = prefilter.prefilter(request);
				++prefiltersApplied;
				if (result.getHydrationTimeMillis() != null) {
					totalHydrationTimeMillis += result.getHydrationTimeMillis();
					log.info("PREFILTER " + result.toLogMessage());
				}
				request.populateMDC();
			}

			for (NotificationFilter filter : filters.values()) {
				long filterStart = System.currentTimeMillis();
				FilterResult result = filter.filter(request);
			    result.setTimeToFilterMillis(System.currentTimeMillis() - filterStart);
				request.populateMDC();
				log.info("FILTER " + result.toLogMessage());

				++filtersApplied;
				if (result.getHydrationTimeMillis() != null) {
					totalHydrationTimeMillis += result.getHydrationTimeMillis();
				}
				// The first rejection ends the run. With three filters where the second rejects,
				// filtersApplied is 2 and the third never runs.
				if (result.getStatus() == FilterResultStatus.REJECT) {
					finalResult = new FilterChainResult(result);
					break;
				}

			}

			// Covers prefilters and filters together. Hydration is the total across both, e.g. 5
			// plus 7 gives 12.
			finalResult.setTimeToFilterMillis(System.currentTimeMillis() - start);
			finalResult.setHydrationTimeMillis(totalHydrationTimeMillis);
			finalResult.setNumFiltersApplied(filtersApplied);
			finalResult.setNumPrefiltersApplied(prefiltersApplied);

			start = System.currentTimeMillis();
			// Update runs after the result is final and is timed separately from filtering.
			update(request, finalResult);
			finalResult.setTimeToUpdateMillis(System.currentTimeMillis() - start);
			return finalResult;
		}
	}

	@Override
	public void update(NotificationRequest request, FilterResult result) {
		synchronized(lock) {
			// Every stateful filter is updated, including ones skipped after a rejection.
			for (NotificationFilter filter : filters.values()) {
				if (filter instanceof StatefulNotificationFilter) {
					((StatefulNotificationFilter) filter).update(request, result);
				}
			}
		}
	}

	/**
	 * Returns the live map itself, not a snapshot.
	 */
	Map<UUID, NotificationFilter> getFilters() {
		return filters;
	}
}

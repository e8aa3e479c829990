package com.mitebex.apex.model.time;

import com.mitebex.apex.exceptions.AlarmPointBadStateArgumentException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.utility.JDOMUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.ObjectUtils;
import org.jdom.Document;
import org.jdom.Element;

public class DateRuleContainer extends FilterableDateRuleImpl {

	private static final long serialVersionUID = -1098198656459724803L;

	// Only the first RepeatingPattern found in inclusiveRules is used when
	// applying site holidays.

	private Set<DateRule> inclusiveRules = new HashSet<DateRule>();
	private Set<DateRule> exclusiveRules = new HashSet<DateRule>();

	// The site whose holidays are applied to this rule.
	private Site site;

	// If true, indicates that holidays associated with site should be added to
	// the inclusiveRules set. If false, indicates that holidays will be excluded.
	// Meaningless if site is null
	private boolean includeSiteHolidays;

	// If true, exclusions are applied before inclusions and the included ranges
	// are marked as replacements.
	private boolean replacementRule;

	public DateRuleContainer() {
	}

	// Copies the inclusive and exclusive rule sets, and the replacement flag with the id that
	// tags replacement ranges; not the site.
	private DateRuleContainer(DateRuleContainer rule) {
		inclusiveRules.addAll(rule.inclusiveRules);
		exclusiveRules.addAll(rule.exclusiveRules);
		replacementRule = rule.replacementRule;
		setId(rule.getId());
	}

	public int getSize() {
		return getInclusiveRules().size() + getExclusiveRules().size();
	}

	public boolean hasRules() {

		int ruleCount = getSize();
		return (ruleCount > 0);
	}

	public String toXML() {
		return JDOMUtility.getXMLOutputter(true).outputString(toDocument());
	}

	public Document toDocument() {

		Element dateRuleContainer = new Element("date-rule-container");

		// Inclusive rules
		Element inclusiveRules = new Element("inclusive-rules");
		// removeContent() detaches each rule's elements from its own document so they can be
		// attached under this element.
		for (DateRule incRule : getInclusiveRules())
			inclusiveRules.addContent(incRule.toDocument().removeContent());
		dateRuleContainer.addContent(inclusiveRules);

		// Exclusive rules
		Element exclusiveRules = new Element("exclusive-rules");
		for (DateRule excRule : getExclusiveRules())
			exclusiveRules.addContent(excRule.toDocument().removeContent());
		dateRuleContainer.addContent(exclusiveRules);

		// The container element is appended to the root of the parent's document, after the
		// parent's own content.
		Document document = super.toDocument();
		document.getRootElement().addContent(dateRuleContainer);
		return document;
	}

	public void setTimeZone(TimeZone timeZone) {

		for (DateRule currRule : getInclusiveRules()) {
			// Null entries in the rule sets are skipped here and throughout the resolution
			// methods.
			if (currRule != null)
				(currRule).setTimeZone(timeZone);
		}

		for (DateRule currRule : getExclusiveRules()) {
			if (currRule != null)
				(currRule).setTimeZone(timeZone);
		}
	}

	/*
	 * Collects the start ranges of all rules for the queried range, delegating to the
	 * site holiday container when one applies.
	 */
	public final SortedSet<DateRange> getStartRanges(DateRange dates) {

		// getSiteHolidays() builds a fresh wrapper on every call. The wrapper has no site, and the
		// copy it wraps has none either, so delegation stops after one level instead of recursing.
		DateRuleContainer container = getSiteHolidays();
		if (container != null) {
			return container.getStartRanges(dates);
		}
		// The default filter mode applies here. The package-level overload lets callers choose a
		// different one.
		return resolveRanges(dates, new TreeSet<DateRange>(), FilterMode.getDefault());
	}

	final SortedSet<DateRange> getStartRanges(DateRange dates, FilterMode filter) {

		DateRuleContainer container = getSiteHolidays();
		if (container != null) {
			return container.getStartRanges(dates, filter);
		}
		return resolveRanges(dates, new TreeSet<DateRange>(), filter);
	}

	// Resolves the ranges into the given result set.
	private SortedSet<DateRange> getStartRanges(DateRange dates, SortedSet<DateRange> results) {

		DateRuleContainer container = getSiteHolidays();
		if (container != null) {
			return container.getStartRanges(dates, results);
		}
		return resolveRanges(dates, results, FilterMode.getDefault());
	}

	private SortedSet<DateRange> resolveRanges(DateRange dates, SortedSet<DateRange> results, FilterMode mode) {

		// The order decides which side wins. In a replacement rule, exclusions are first
		// subtracted from whatever the caller already collected, and then this rule's inclusions
		// are added, so its own ranges survive. Otherwise the inclusions are added first and the
		// exclusions then cut them back.
		if (isReplacementRule()) {
			results = removeExclusionRanges(dates, results, mode);
			results = addInclusiveRanges(dates, results, mode);
		} else {
			results = addInclusiveRanges(dates, results, mode);
			results = removeExclusionRanges(dates, results, mode);
		}
		return results;
	}

	private SortedSet<DateRange> addInclusiveRanges(DateRange dates, SortedSet<DateRange> results, FilterMode mode) {

		for (DateRule currRule : getInclusiveRules()) {
			if (currRule == null) {
				continue;
			} else if (currRule instanceof SiteHoliday) {
				// No special processing is needed for this type of rule
				Set<DateRange> ranges = currRule.getDateRanges(dates);
				if (!ranges.isEmpty()) {
					results.addAll(ranges);
				}
			} else if (currRule instanceof HolidayContainer) {
				HolidayContainer hc = (HolidayContainer) currRule;
				Set<DateRange> ranges = hc.getDateRanges(dates, mode);
				// Holiday ranges are dropped when the holiday container itself is flagged to
				// exclude holidays, even if it sits among the inclusions.
				if (!ranges.isEmpty() && !(currRule.isExcludeHolidays())) {
					results.addAll(ranges);
				}
			} else if (currRule instanceof DateRuleContainer) {
				// Nested containers resolve into the same result set
				results = ((DateRuleContainer) currRule).resolveRanges(dates, results, mode);
			} else {
				SortedSet<DateRange> ranges = currRule.getStartRanges(dates);
				// Ranges from a replacement rule are tagged with this rule's id so they can later
				// be told apart from the ranges they replace.
				if (replacementRule) {
					for (DateRange range : ranges) {
						range.setReplacement(true, getId());
					}
				}

				results.addAll(ranges);
			}
		}
		return results;
	}

	private SortedSet<DateRange> removeExclusionRanges(DateRange dates, SortedSet<DateRange> results, FilterMode mode) {

		for (DateRule currRule : getExclusiveRules()) {

			if (currRule == null) {
				continue;
			}
			if (currRule instanceof SiteHoliday) {
				Set<DateRange> ranges = currRule.getDateRanges(dates);
				if (!(ranges.isEmpty())) {
					results = normalizer.subtractDateRanges(results, ranges);
				}
			}
			if (currRule instanceof HolidayContainer) {
				HolidayContainer hc = (HolidayContainer) currRule;
				SortedSet<DateRange> ranges = hc.getDateRanges(dates, mode);
				if (!(ranges.isEmpty()) && !(currRule.isExcludeHolidays())) {
					results = normalizer.subtractDateRanges(results, ranges);
				}
			} else if (currRule instanceof DateRuleContainer) {
				// Nested containers resolve into the same result set
				results = ((DateRuleContainer) currRule).resolveRanges(dates, results, mode);
			} else {
				results = normalizer.subtractDateRanges(results, currRule.getStartRanges(dates));
			}

		}
		return results;
	}

	/*
	 * Returns the occurrences for the given range, filtered but not truncated.
	 */
	public SortedSet<DateRange> getOccurrencesInRange(DateRange dates) {

		SortedSet<DateRange> ranges = getStartRanges(dates, FilterMode.FILTER_ONLY);

		return filterDateRangeSet(ranges, dates, FilterMode.FILTER_ONLY);
	}

	/*
	 * Returns a collection of DateRange objects for a given interval.
	 */

	public SortedSet<DateRange> getDateRanges(DateRange dates) {
		
		// Occurrences are filtered first and truncated to the queried range in a separate pass.
		SortedSet<DateRange> ranges = getOccurrencesInRange(dates);

		// Truncate them
		return filterDateRangeSet(ranges, dates, FilterMode.TRUNCATE_ONLY);
	}

	@Override
	public SortedSet<DateRange> getDateRanges(DateRange dates, FilterMode mode) {

		SortedSet<DateRange> ranges = getOccurrencesInRange(dates);
		return filterDateRangeSet(ranges, dates, mode);
	}

	public boolean hasShiftInRange(Date start, Date end) {

		DateRange dates = new DateRangeImpl();
		dates.setStartDate(start);
		dates.setEndDate(end);

		SortedSet<DateRange> results = getStartRanges(dates);
		for (DateRange range : results) {
			// Start ranges can extend past the queried interval, so an overlap is tested rather
			// than containment.
			if (range.overlaps(dates)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A date is in range of this {@code DateRuleContainer} if and only if it is not in range of
	 * any exclusive rule, and it is in range of at least one inclusive rule. When site holidays
	 * apply, the check is delegated to the site holiday container.
	 *
	 * @param checkDate The date which might be in range of this {@code DateRuleContainer}
	 */

	@Override
	public boolean inRange(Date checkDate) {

		DateRuleContainer container = getSiteHolidays();
		if (container != null) {
			return container.inRange(checkDate);
		}

		for (DateRule rule : getExclusiveRules()) {
			if (rule != null) {
				if (rule.inRange(checkDate)) {
					return false;
				}
			}
		}
		for (DateRule rule : getInclusiveRules()) {
			if (rule != null) {
				if (rule.inRange(checkDate)) {
					return true;
				}
			}
		}
		return false;
	}

	public DateRange getPreviousOccurrence(Date targetDate) {

		DateRuleContainer container = getSiteHolidays();
		if (container != null) {
			return container.getPreviousOccurrence(targetDate);
		}

		SortedSet<DateRange> includes = new TreeSet<DateRange>();
		SortedSet<DateRange> excludes = new TreeSet<DateRange>();

		//Find previous occurrences for all inclusive rules
		for (DateRule currRule : getInclusiveRules()) {
			if (currRule != null) {
				DateRange range = currRule.getPreviousOccurrence(targetDate);
				if (range != null) {
					includes.add(range);
				}
			}
		}
		// The exclusions are only fetched for the span covering all candidate inclusions. For
		// example, candidates Mon 09:00-17:00 and Wed 09:00-17:00 give the span Mon 09:00 to Wed
		// 17:00.
		DateRange range = findRangeForRanges(includes);
		if (range != null) {
			//Find all exclusions within the range of possible inclusions
			for (DateRule currRule : getExclusiveRules()) {
				// This is an exact class match, so subclasses of SiteHoliday take the start-range
				// branch below.
				if (currRule != null && currRule.getClass().equals(SiteHoliday.class)) {
					if (currRule.getDateRanges(range).size() > 0) {
						excludes.addAll(currRule.getDateRanges(range));
					}
				} else if (currRule != null) {
					excludes.addAll(currRule.getStartRanges(range));
				}
			}
		}

		SortedSet<DateRange> results = normalizer.subtractDateRanges(includes, excludes);

		if (results.isEmpty()) {
			return null;
		}

		// After subtraction, the latest surviving range is the previous occurrence. The method
		// returns null when every candidate was excluded.
		return results.last();
	}

	public DateRange getPreviousOccurrenceApplyingExclusion(Date targetDate) {

		DateRuleContainer container = getSiteHolidays();
		if (container != null) {
			return container.getPreviousOccurrenceApplyingExclusion(targetDate);
		}

		SortedSet<DateRange> includes = new TreeSet<DateRange>();
		SortedSet<DateRange> excludes = new TreeSet<DateRange>();
		DateRange range;

		//Find previous occurrences for all inclusive rules
		for (DateRule currRule : getInclusiveRules()) {
			if (currRule != null) {
				if (currRule instanceof DateRuleContainer) {
					range = ((DateRuleContainer) currRule).getPreviousOccurrenceApplyingExclusion(targetDate);
				} else {
					range = currRule.getPreviousOccurrence(targetDate);
				}
				if (range != null) {
					includes.add(range);
				}
			}
		}
		range = findRangeForRanges(includes);
		if (range != null) {
			//Find all exclusions within the range of possible inclusions
			for (DateRule currRule : getExclusiveRules()) {
				if (currRule != null) {
					if (currRule.getClass().equals(SiteHoliday.class)) {
						if (currRule.getDateRanges(range).size() > 0) {
							excludes.addAll(currRule.getDateRanges(range));
						}
					} else if (currRule instanceof DateRuleContainer) {
						// A nested exclusion container resolves directly into the includes set
						// instead of contributing to excludes.
						includes = ((DateRuleContainer) currRule).getStartRanges(range, includes);
					} else {
						excludes.addAll(currRule.getStartRanges(range));
					}
				}
			}
		}

		SortedSet<DateRange> results = normalizer.subtractDateRanges(includes, excludes);

		if (results.isEmpty()) {
			return null;
		}

		return results.last();
	}
	
	public DateRange getNextOccurrence(Date targetDate) {

		DateRuleContainer container = getSiteHolidays();
		if (container != null) {
			return container.getNextOccurrence(targetDate);
		}

		SortedSet<DateRange> includes = new TreeSet<DateRange>();
		SortedSet<DateRange> excludes = new TreeSet<DateRange>();

		//Find next occurrences for all inclusive rules
		for (DateRule rule : getInclusiveRules()) {
			if (rule != null) {
				DateRange newRange = rule.getNextOccurrence(targetDate);
				if (newRange != null) {
					includes.add(newRange);
				}
			}
		}
		DateRange range = findRangeForRanges(includes);
		if (range != null) {
			//Find all exclusions within the range of possible inclusions
			for (DateRule currRule : getExclusiveRules()) {
				if (currRule != null && currRule.getClass().equals(SiteHoliday.class)) {
					if (currRule.getDateRanges(range).size() > 0) {
						excludes.addAll(currRule.getDateRanges(range));
					}
				} else if (currRule != null) {
					excludes.addAll(currRule.getStartRanges(range));
				}
			}
		}

		// The earliest range left after subtracting the exclusions is returned, or null when none
		// remains.
		SortedSet<DateRange> ranges = normalizer.subtractDateRanges(includes, excludes);

		if (ranges != null && !ranges.isEmpty()) {
			return ranges.first();
		} else {
			return null;
		}
	}

	// Returns the earliest next occurrence of the inclusive rules without applying
	// any exclusions. A repeating pattern that has no next occurrence but starts after
	// the target date is queried again from one second before its initial start date.
	public DateRange getNextOccurrenceIgnoreExclusion(Date targetDate) {

		SortedSet<DateRange> includes = new TreeSet<DateRange>();

		//Find next occurrences for all inclusive rules
		for (DateRule rule : getInclusiveRules()) {
			if (rule != null) {
				DateRange newRange = rule.getNextOccurrence(targetDate);
				// A pattern that has not started yet can return no next occurrence for an earlier
				// date. In that case it is retried from just before its initial start.
				if (newRange == null && rule instanceof RepeatingPattern) {
					Date startDate = ((RepeatingPattern) rule).getInitialStartDate();
					if (startDate != null && startDate.after(targetDate)) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(startDate);
						// The pattern is queried from one second before its initial start date so
						// that an occurrence beginning exactly at that start date falls after the
						// query time.
						cal.add(Calendar.SECOND, -1);
						startDate = cal.getTime();
						newRange = rule.getNextOccurrence(startDate);
					}
				}
				if (newRange != null) {
					includes.add(newRange);
				}
			}
		}

		// Exclusions are never consulted here. The earliest candidate wins, or null when no rule
		// yields one.
		if (includes.isEmpty()) {
			return null;
		} else {
			return includes.first();
		}
	}
	
	/**
	 * Returns the earliest first occurrence of the inclusive rules for the given date,
	 * with the exclusive rules applied.
	 */
	public DateRange getFirstOccurrence(Date targetDate) {

		DateRuleContainer container = getSiteHolidays();
		if (container != null) {
			return container.getFirstOccurrence(targetDate);
		}

		SortedSet<DateRange> includes = new TreeSet<DateRange>();
		SortedSet<DateRange> excludes = new TreeSet<DateRange>();

		//Find first occurrences for all inclusive rules
		for (DateRule rule : getInclusiveRules()) {
			if (rule != null) {
				DateRange newRange = rule.getFirstOccurrence(targetDate);
				if (newRange != null) {
					includes.add(newRange);
				}
			}
		}
		DateRange range = findRangeForRanges(includes);
		if (range != null) {
			//Find all exclusions within the range of possible inclusions
			for (DateRule currRule : getExclusiveRules()) {
				if (currRule != null && currRule.getClass().equals(SiteHoliday.class)) {
					if (currRule.getDateRanges(range).size() > 0) {
						excludes.addAll(currRule.getDateRanges(range));
					}
				} else if (currRule != null) {
					excludes.addAll(currRule.getStartRanges(range));
				}
			}
		}

		// The earliest range left after subtracting the exclusions is returned, or null when none
		// remains.
		SortedSet<DateRange> ranges = normalizer.subtractDateRanges(includes, excludes);

		if (ranges != null && !ranges.isEmpty()) {
			return ranges.first();
		} else {
			return null;
		}
	}

	/**
	 * Returns the smallest range spanning every given range, or null for an empty set. The first
	 * range is copied, so the inputs are never modified.
	 */
	private DateRange findRangeForRanges(Set<DateRange> ranges) {

		DateRange range = null;
		for (DateRange currRange : ranges) {
			if (range == null) {
				range = new DateRangeImpl(currRange);
			}
			// The comparisons include equality, so ranges that share a boundary still keep the
			// span correct.
			if (currRange.beforeOrEqual(range.getStartDate())) {
				range.setStartDate(currRange.getStartDate());
			}
			if (currRange.afterOrEqual(range.getEndDate())) {
				range.setEndDate(currRange.getEndDate());
			}
		}
		return range;
	}

	public Iterator<DateRule> getExclusiveRuleIterator() {

		return getExclusiveRules().iterator();
	}

	public void addInclusiveRule(DateRule rule) {

		Set<DateRule> includes = getInclusiveRules();
		includes.add(rule);

		// The org and shift uuids come from the first rule added and are not overwritten by later
		// rules. The rule must be non-null, because it is dereferenced here.
		if (getOrgUuid() == null) {
			setOrgUuid(rule.getOrgUuid());
		}
		if (getShiftUuid() == null) {
			setShiftUuid(rule.getRevisionableObjectUuid());
		}
	}

	public boolean hasInclusiveRule(DateRule rule) {

		Set<DateRule> includes = getInclusiveRules();
		return includes.contains(rule);
	}

	public boolean hasInclusiveRuleByDescription(DateRule dateRule) {

		if (dateRule == null) {
			return false;
		}

		// Every stored rule must have a non-null description, because equals() is called on it.
		for (DateRule rule : getInclusiveRules()) {
			if (rule.getDescription().equals(dateRule.getDescription())) {
				return true;
			}
		}
		return false;
	}

	public void removeInclusiveRule(DateRule rule) {

		Set<DateRule> includes = getInclusiveRules();
		includes.remove(rule);
	}
	
	public void removeAllInclusiveRules() {
		
		getInclusiveRules().clear();
	}

	public void addExclusiveRule(DateRule rule) {

		Set<DateRule> excludes = getExclusiveRules();
		excludes.add(rule);

		// The same first-rule-wins rule applies as for inclusive rules.
		if (getOrgUuid() == null) {
			setOrgUuid(rule.getOrgUuid());
		}
		if (getShiftUuid() == null) {
			setShiftUuid(rule.getRevisionableObjectUuid());
		}
	}

	public boolean hasExclusiveRule(DateRule rule) {

		Set<DateRule> excludes = getExclusiveRules();
		return excludes.contains(rule);
	}

	public boolean hasExclusiveRuleByDescription(DateRule dateRule) {

		if (dateRule == null) {
			return false;
		}

		// Every stored rule must have a non-null description, because equals() is called on it.
		for (DateRule rule : getExclusiveRules()) {
			if (rule.getDescription().equals(dateRule.getDescription())) {
				return true;
			}
		}
		return false;
	}

	public void removeExclusiveRule(DateRule rule) {

		Set<DateRule> excludes = getExclusiveRules();
		excludes.remove(rule);
	}

	public Set<DateRule> getInclusiveRules() {

		return inclusiveRules;
	}

	/**
	 * The given set is stored by reference, so later changes to it by the caller change this
	 * container.
	 */
	public void setInclusiveRules(Set<DateRule> inclusiveRules) {

		this.inclusiveRules = inclusiveRules;
	}

	public Set<DateRule> getExclusiveRules() {

		return exclusiveRules;
	}

	protected void setExclusiveRules(Set<DateRule> exclusiveRules) {

		this.exclusiveRules = exclusiveRules;
	}

	public DateRuleType getType() {
		return DateRuleType.CONTAINER;
	}

	@Override
	public DateRuleType getDateRuleType() {

		return DateRuleType.CONTAINER;
	}

	protected void setDateRuleType(DateRuleType dateRuleType) {
		// Only CONTAINER is accepted. clone() passes getDateRuleType(), which always returns
		// CONTAINER, so it never throws there.
		if (dateRuleType != DateRuleType.CONTAINER) {
			throw new AlarmPointBadStateArgumentException("Attempt to set date rule container as being a non date rule container");
		}
	}

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {

		return DateRuleContainer.class;
	}

	@Override
	protected boolean unsavedEquals(AlarmPointModelObject that) {

		if (!(that instanceof DateRuleContainer)) {
			return false;
		}
		DateRuleContainer other = (DateRuleContainer) that;

		// Unsaved equality compares only the two rule sets. Site, replacement and holiday flags
		// are ignored.
		return ObjectUtils.equals(getInclusiveRules(), other.getInclusiveRules())
			&& ObjectUtils.equals(getExclusiveRules(), other.getExclusiveRules());
	}

	@Override
	protected int unsavedHashCode() {

		int result;

		Set<DateRule> inc = getInclusiveRules();
		result = inc == null ? 0 : inc.hashCode();
		Set<DateRule> ex = getExclusiveRules();
		// Multiplying by 31 keeps the hash different when the inclusive and exclusive sets are
		// swapped.
		result += 31 * (ex == null ? 0 : ex.hashCode());

		return result;
	}

	@Override
	public DateRule clone() throws CloneNotSupportedException {

		// The rules are cloned one by one, but the site is shared by reference. The shift uuid is
		// not copied: addInclusiveRule takes it from the first cloned rule added.
		DateRuleContainer dateRuleContainer = new DateRuleContainer();

		dateRuleContainer.setDateRuleType(this.getDateRuleType());
		dateRuleContainer.setExcludeHolidays(this.isExcludeHolidays());
		dateRuleContainer.setDescription(getDescription());
		dateRuleContainer.setVisible(isVisible());
		dateRuleContainer.setSite(this.getSite());
		dateRuleContainer.setIncludeSiteHolidays(this.isIncludeSiteHolidays());
		dateRuleContainer.setReplacementRule(isReplacementRule());
		dateRuleContainer.setOrgUuid(getOrgUuid());

		if (this.getInclusiveRules() != null) {
			for (DateRule inclusiveRule : this.getInclusiveRules()) {
				dateRuleContainer.addInclusiveRule(inclusiveRule.clone());
			}
		}

		if (this.getExclusiveRules() != null) {
			for (DateRule exclusiveRule : this.getExclusiveRules()) {
				dateRuleContainer.addExclusiveRule(exclusiveRule.clone());
			}
		}

		return dateRuleContainer;
	}

	public boolean isIncludeSiteHolidays() {
		return includeSiteHolidays;
	}

	public void setIncludeSiteHolidays(boolean includeSiteHolidays) {
		this.includeSiteHolidays = includeSiteHolidays;
	}

	public RepeatingPattern findRepeatingPattern() {

		// The rule sets are HashSets, so when several repeating patterns are present, which one is
		// returned is not fixed.
		for (DateRule rule : getInclusiveRules()) {
			if (rule instanceof RepeatingPattern) {
				return (RepeatingPattern) rule;
			}
		}
		return null;
	}

	// Builds a container that applies the site's holidays around this rule. Returns null
	// when there is no site or no repeating pattern.
	public DateRuleContainer getSiteHolidays() {

		RepeatingPattern pattern = findRepeatingPattern();
		if (getSite() != null && pattern != null) {
			// The holiday times and duration come from the pattern, and holidays stop at the
			// pattern's until date.
			DateRuleContainer siteHolidays = new DateRuleContainer();
			siteHolidays.setReplacementRule(isReplacementRule());
			HolidayContainer holidayContainer = new HolidayContainer(getSite(), pattern.getHolidayStartHour(),
				pattern.getHolidayStartMinute(), pattern.getHolidayDurationHour(), pattern.getHolidayDurationMinute());
			holidayContainer.setEndDate(pattern.getUntil());
			if (isIncludeSiteHolidays()) {
				siteHolidays.getInclusiveRules().clear();
				siteHolidays.getInclusiveRules().add(holidayContainer);
			} else {
				siteHolidays.getExclusiveRules().clear();
				siteHolidays.getExclusiveRules().add(holidayContainer);
			}

			// A copy of the current rules, without the site, is added as an inclusive
			// rule so that resolveRanges() applies this container's own settings to it.
			siteHolidays.addInclusiveRule(new DateRuleContainer(this));

			// Any DateRangeCollection instances in exclusives need to be carried over and re-evaluated.
			for (DateRule rule : getExclusiveRules()) {
				// Only DateRangeCollection exclusions are lifted to the wrapper, so they are
				// applied after the holiday handling (before it in a replacement rule, like all
				// its exclusions). All other exclusions stay inside the copied rule.
				if (rule instanceof DateRangeCollection) {
					siteHolidays.addExclusiveRule(rule);
				}
			}
			return siteHolidays;
		}
		return null;
	}


	public Site getSite() {
		return site;
	}

	public void setSite(Site site) {
		this.site = site;
	}

	public boolean isReplacementRule() {
		return replacementRule;
	}

	public void setReplacementRule(boolean replacementRule) {
		this.replacementRule = replacementRule;
	}

	@Override
	public void resolveExclusionOverlaps(DateRule otherRule, DateRange potentialOverlap) {

		// Only replacement rules pass the overlap check on to their exclusions. Other containers
		// ignore it.
		if (!isReplacementRule()) {
			return;
		}

		for (DateRule exclusion : getExclusiveRules()) {
			exclusion.resolveExclusionOverlaps(otherRule, potentialOverlap);
		}
	}
}

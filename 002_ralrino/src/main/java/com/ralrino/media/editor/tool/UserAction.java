/*
 * Holds the input file and the time range that every editing action shares, while subclasses give
 * their type and a copy of themselves. Containment by timestamp includes both ends, but
 * intersection is strict. Two actions that meet only at one point are therefore both found for
 * that timestamp, yet they don't intersect.
 */
package com.ralrino.media.editor.tool;

/**
 * An editing action on a time range of the input file, times in Metadata.TIME_UNIT.
 * @see UserActionQueue, UserActionPerformer
 */
public abstract class UserAction {
	/**
	 * Protected so that subclass constructors can set the times directly.
	 */
	protected TimeRange timeRange = new TimeRange();
	private String inputFilePath;

	public String getInputFilePath() {
		return inputFilePath;
	}

	public void setInputFilePath(String inputFilePath) {
		this.inputFilePath = inputFilePath;
	}

	public Long getStartTime() {
		return timeRange.getStartTime();
	}

	public void setStartTime(Long startTime) {
		timeRange.setStartTime(startTime);
	}

	public Long getEndTime() {
		return timeRange.getEndTime();
	}

	public void setEndTime(Long endTime) {
		timeRange.setEndTime(endTime);
	}

	public Long getDuration() {
		// Example: start 2000000 and end 5000000 give 3000000; an end before the start gives a
		// negative duration.
		return getEndTime() - getStartTime();
	}

	public boolean isIncludeTimeStamp(Long timestamp) {
		// A timestamp equal to the end time still counts as inside.
		return timestamp >= getStartTime() && timestamp <= getEndTime();
	}

	/**
	 * Ranges that only touch don't intersect.
	 */
	public boolean isIntersectWith(UserAction action) {
		// Example: ranges 0 to 5 and 5 to 9 give 0 < 9 true but 5 < 5 false, so they don't
		// intersect.
		return getStartTime() < action.getEndTime() && action.getStartTime() < getEndTime();
	}

	public abstract String getType();

	public abstract UserAction cloneOperation() throws Exception;

	public static class TimeRange {
		/**
		 * Both ends start at 0, so the getters and comparisons don't unbox null on an action whose
		 * times were never set.
		 */
		private Long startTime = 0L;
		private Long endTime = 0L;

		public Long getStartTime() {
			return startTime;
		}

		public void setStartTime(Long startTime) {
			this.startTime = startTime;
		}

		public Long getEndTime() {
			return endTime;
		}

		public void setEndTime(Long endTime) {
			this.endTime = endTime;
		}
	}
}

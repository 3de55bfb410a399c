/*
 * Holds a task id and builds a log name from the concrete class's simple name and that id; a
 * subclass IconTask with id 7 gives IconTask:7.
 */
package com.lansanix.bitmap;

/**
 * Base of image-loader tasks. The loader sets the id when the task is queued; the name is used in
 * logs only.
 */
public abstract class AbsImageTask {
	private int taskId;

	public String getName() {
		return getClass().getSimpleName() + ":" + taskId;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
}

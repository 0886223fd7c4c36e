/*
 * Sorts download tasks by status, highest status first. compare casts both arguments to TaskModel,
 * so any other type throws ClassCastException, and then defers to compareTasks.
 */
package com.evrovan.yhgamebox.download;

import java.util.Comparator;

public class DownloadItemComparator implements Comparator {

    public DownloadItemComparator() {
    }


    @Override
    public int compare(Object x, Object y) {
        TaskModel item1 = (TaskModel) x;
        TaskModel item2 = (TaskModel) y;
        return compareTasks(item1, item2);
    }

    /**
     * Statuses are compared in reverse: a task with status 3 against one with status 1 gives -1,
     * so the status 3 task sorts first. Equal statuses give 0.
     */
    public int compareTasks(TaskModel x, TaskModel y) {
        if (x.getStatus() > y.getStatus()) {
            return -1;
        } else if (x.getStatus() < y.getStatus()) {
            return 1;
        } else {
            return 0;
        }
    }
}

package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A unit of work run by TaskQueueManager. An executable task works in execute() and finishes
 * through setState or raiseError. A container (a task with subtasks) runs only its subtasks: those
 * without predecessors start with it, every other one once all its predecessors have ended. A
 * subtask starts with the predecessors' output over the container's input. The container ends with
 * the output of the subtask that ends last, errors with the first subtask error (cancelling the
 * others), and is cancelled with any of them.
 */
public abstract class Task {

    private static final int MAX_SUBTASKS = 64;

    protected HashMap<String, Object> inputContext = new HashMap<String, Object>();

    protected HashMap<String, Object> outputContext = new HashMap<String, Object>();

    private final String id = UUID.randomUUID().toString();

    private final String name;

    private TaskState state = TaskState.NotStarted;

    private Exception error;

    private Task parentTask;

    private final List<Task> subTasks = new ArrayList<Task>();

    /**
     * For each subtask with dependencies, the subtasks that must end before it starts.
     */
    private final Map<Task, List<Task>> predecessors = new HashMap<Task, List<Task>>();

    /**
     * Dispatch walks a snapshot, so a listener may unsubscribe while it handles an event.
     */
    private final List<ITaskListener> listeners = new CopyOnWriteArrayList<ITaskListener>();

    private OwningQueueType owningQueueType = OwningQueueType.None;

    private final ITaskListener subTaskListener = new ITaskListener() {
        @Override
        public void taskEventReceived(TaskEvent eventArgs) {
            subTaskEventReceived(eventArgs.getEventSourceTask(), eventArgs.getCurrentTaskState());
        }
    };

    public Task() {
        this(null);
    }

    public Task(String name) {
        this.name = name != null ? name : getClass().getSimpleName();
    }

    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    public Map<String, Object> getInputContext() {
        return inputContext;
    }

    public Map<String, Object> getOutputContext() {
        return outputContext;
    }

    public Task getParentTask() {
        return parentTask;
    }

    public synchronized TaskState getState() {
        return state;
    }

    public Exception getError() {
        return error;
    }

    /**
     * The work of an executable task; a container runs only its subtasks.
     */
    public void execute() {
    }

    /**
     * Queues a task that has not started; it runs when TaskQueueManager gives it a slot.
     */
    public void start() {
        if (changeState(TaskState.NotStarted, TaskState.Scheduled)) {
            TaskQueueManager.getInstance().scheduleTask(this);
        }
    }

    /**
     * Holds back a task that is waiting for a slot (for a container, its waiting subtasks).
     */
    public void pause() {
        for (Task subTask : subTasks) {
            subTask.pause();
        }
        if (getState() == TaskState.Scheduled) {
            TaskQueueManager.getInstance().markScheduledTaskForCancellation(this);
            if (owningQueueType == OwningQueueType.MarkedForCancel) {
                changeState(TaskState.Scheduled, TaskState.Paused);
            }
        }
    }

    /**
     * Queues a paused task again, at the tail.
     */
    public void resume() {
        for (Task subTask : subTasks) {
            subTask.resume();
        }
        if (changeState(TaskState.Paused, TaskState.Scheduled)) {
            TaskQueueManager.getInstance().unmarkTaskForCancellation(this);
        }
    }

    /**
     * A waiting task never starts; a running one is finished as Cancelled and its later outcome
     * is ignored. Subtasks are cancelled with it.
     */
    public void cancel() {
        TaskQueueManager.getInstance().markScheduledTaskForCancellation(this);
        if (changeState(null, TaskState.Cancelled)) {
            for (Task subTask : subTasks) {
                subTask.cancel();
            }
        }
    }

    public void subscribeForTaskUpdates(ITaskListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unsubscribeForTaskUpdates(ITaskListener listener) {
        listeners.remove(listener);
    }

    /**
     * A final state (Ended, Errored, Cancelled) is never left.
     */
    protected void setState(TaskState newState) {
        changeState(null, newState);
    }

    protected void raiseError(Exception exception) {
        synchronized (this) {
            if (isFinished()) {
                return;
            }
            error = exception;
        }
        setState(TaskState.Errored);
    }

    protected void addSubTask(Task subTask) throws TaskAlreadyStartedException, TooManySubTasksException,
            InvalidSubtaskException, CyclicParentChildHierarchyException {
        if (subTask == null || subTask == this || subTask.parentTask != null) {
            throw new InvalidSubtaskException("Invalid subtask for " + name);
        }
        if (getState() != TaskState.NotStarted || subTask.getState() != TaskState.NotStarted) {
            throw new TaskAlreadyStartedException("A started task cannot be changed: " + name);
        }
        if (subTasks.size() >= MAX_SUBTASKS) {
            throw new TooManySubTasksException(name + " already holds " + MAX_SUBTASKS + " subtasks");
        }
        for (Task ancestor = parentTask; ancestor != null; ancestor = ancestor.parentTask) {
            if (ancestor == subTask) {
                throw new CyclicParentChildHierarchyException(subTask.name + " is an ancestor of " + name);
            }
        }
        subTask.parentTask = this;
        subTasks.add(subTask);
        subTask.subscribeForTaskUpdates(subTaskListener);
    }

    /**
     * after starts only once before has ended.
     */
    protected void addDependencyBetween(Task before, Task after) throws TaskAlreadyStartedException,
            InvalidSubtaskException, CyclicDependencyException {
        if (getState() != TaskState.NotStarted) {
            throw new TaskAlreadyStartedException("A started task cannot be changed: " + name);
        }
        if (!subTasks.contains(before) || !subTasks.contains(after)) {
            throw new InvalidSubtaskException("Dependencies join subtasks of " + name);
        }
        if (before == after || dependsOn(before, after)) {
            throw new CyclicDependencyException("Dependency of " + after.name + " on " + before.name + " closes a loop");
        }
        List<Task> list = predecessors.get(after);
        if (list == null) {
            list = new ArrayList<Task>();
            predecessors.put(after, list);
        }
        list.add(before);
    }

    void setOwningQueueType(OwningQueueType owningQueueType) {
        this.owningQueueType = owningQueueType;
    }

    OwningQueueType getOwningQueueType() {
        return owningQueueType;
    }

    TaskType getTaskType() {
        return subTasks.isEmpty() ? TaskType.Executable : TaskType.Container;
    }

    void startTaskExecution() {
        setState(TaskState.Started);
        if (subTasks.isEmpty()) {
            execute();
            return;
        }
        for (Task subTask : subTasks) {
            if (!predecessors.containsKey(subTask)) {
                startSubTask(subTask);
            }
        }
    }

    private void startSubTask(Task subTask) {
        for (Map.Entry<String, Object> entry : inputContext.entrySet()) {
            if (!subTask.inputContext.containsKey(entry.getKey())) {
                subTask.inputContext.put(entry.getKey(), entry.getValue());
            }
        }
        subTask.start();
    }

    private void subTaskEventReceived(Task subTask, TaskState subTaskState) {
        if (subTaskState == TaskState.Errored) {
            raiseError(subTask.getError());
            for (Task sibling : subTasks) {
                sibling.cancel();
            }
        } else if (subTaskState == TaskState.Cancelled) {
            cancel();
        } else if (subTaskState == TaskState.Ended && !isFinished()) {
            for (Map.Entry<Task, List<Task>> entry : predecessors.entrySet()) {
                if (entry.getValue().contains(subTask) && allEnded(entry.getValue())) {
                    for (Task predecessor : entry.getValue()) {
                        entry.getKey().inputContext.putAll(predecessor.outputContext);
                    }
                    startSubTask(entry.getKey());
                }
            }
            if (allEnded(subTasks)) {
                outputContext.putAll(subTask.outputContext);
                setState(TaskState.Ended);
            }
        }
    }

    /**
     * True when task waits, directly or through others, for other.
     */
    private boolean dependsOn(Task task, Task other) {
        List<Task> list = predecessors.get(task);
        if (list != null) {
            for (Task predecessor : list) {
                if (predecessor == other || dependsOn(predecessor, other)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean allEnded(List<Task> tasks) {
        for (Task task : tasks) {
            if (task.getState() != TaskState.Ended) {
                return false;
            }
        }
        return true;
    }

    private synchronized boolean isFinished() {
        return state == TaskState.Ended || state == TaskState.Errored || state == TaskState.Cancelled;
    }

    /**
     * Moves to newState from expected (from any state but a final one when expected is null) and
     * tells the listeners; false when the task was not in that state.
     */
    private boolean changeState(TaskState expected, TaskState newState) {
        synchronized (this) {
            if (expected == null ? isFinished() : state != expected) {
                return false;
            }
            state = newState;
        }
        TaskEvent event = new TaskEvent(this, newState);
        for (ITaskListener listener : listeners) {
            listener.taskEventReceived(event);
        }
        return true;
    }
}

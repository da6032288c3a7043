package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;

import java.util.HashMap;
import java.util.LinkedList;

/*
This is a Singleton class which has an important role of scheduling,executing and managing the tasks.

It is subscribing for all the task level events and maintaining an inprogress and scheduled queues, 
once a slot becomes available it schedules a new task..
*/
final class TaskQueueManager implements ITaskListener {
    /**
     * Tasks wait here in FIFO order; only the head is examined when looking for the next task to
     * start.
     */
    private LinkedList<Task> scheduledQueue;
    /**
     * Executable tasks currently running, keyed by ID; never more than 5 are started into it.
     */
    private HashMap<String,Task> inProgressTasksMap;

    /**
     * Started container tasks, keyed by ID; they do not count against the limit of 5.
     */
    private HashMap<String,Task> containerTasksMap;
    private HashMap<String,Task> markedForCancelMap;


    //Private constructor
    private TaskQueueManager(){
        scheduledQueue=new LinkedList<Task>();
        inProgressTasksMap=new HashMap<String,Task>();
        containerTasksMap=new HashMap<String,Task>();
        // Tasks taken out of the scheduled queue by markScheduledTaskForCancellation, kept by ID
        // so they can be re-queued.
        markedForCancelMap=new HashMap<String,Task>(32);
    }

    //Singleton holder
    private static class SingletonHelper{
        /**
         * Holder idiom: the instance is created on the first getInstance call, and JVM class
         * initialization makes that creation happen once.
         */
        private static final TaskQueueManager INSTANCE=new TaskQueueManager();
    }
 
    //Get the instance of taskQueueManager as a singleton object. Singleton model is particular choice here for keeping the property of
    //maintaining inprogress and schedule queues well encapsulated and managed.
    public static TaskQueueManager getInstance(){
        return SingletonHelper.INSTANCE;
    }

    //Method to schedule the task
    protected synchronized void scheduleTask(Task objTask){
        // subscribe for the task's events, queue it as scheduled and try to start the next task
        objTask.subscribeForTaskUpdates(this);
        // The task is subscribed before it can start, so its end, error or cancel event always
        // reaches this manager.
        scheduledQueue.addLast(objTask);
        objTask.setOwningQueueType(OwningQueueType.Scheduled);
        moveNextTaskFromScheduledToInProgressQueue();
    }

    //Method to pick the next task from queue and start execution
    private synchronized void moveNextTaskFromScheduledToInProgressQueue(){

        // Starts tasks from the head until the queue is empty or its head is an Executable while 5
        // are in progress; that head blocks any Container behind it until a slot frees.
        while (!scheduledQueue.isEmpty()){
            Task nextTask=scheduledQueue.getFirst();
            switch(nextTask.getTaskType()) {
                    case Executable:
                    if(inProgressTasksMap.size()<5){
                        Task taskTobeScheduled = scheduledQueue.removeFirst();
                        inProgressTasksMap.put(taskTobeScheduled.getID(), taskTobeScheduled);
                        taskTobeScheduled.setOwningQueueType(OwningQueueType.InProgress);
                        taskTobeScheduled.startTaskExecution();
                    } else {
                        return;
                    }
                    break;
                    case Container:
                    // Containers start at once, whatever the number in progress.
                    Task containerTask=scheduledQueue.removeFirst();
                    containerTasksMap.put(containerTask.getID(),containerTask);
                    containerTask.setOwningQueueType(OwningQueueType.Container);
                    containerTask.startTaskExecution();
                    break;
                }
        }
    }


    /**
     * Only a task still waiting in the scheduled queue can be marked; any other task is left as it
     * is.
     */
    protected synchronized void markScheduledTaskForCancellation(Task taskTobeMarkedforCancel){
        if (scheduledQueue.contains(taskTobeMarkedforCancel)){
            scheduledQueue.remove(taskTobeMarkedforCancel);
            markedForCancelMap.put(taskTobeMarkedforCancel.getID(),taskTobeMarkedforCancel);
            taskTobeMarkedforCancel.setOwningQueueType(OwningQueueType.MarkedForCancel);
        }
    }

    protected synchronized void unmarkTaskForCancellation(Task taskTobeUnmarked){
        if (markedForCancelMap.containsKey(taskTobeUnmarked.getID())){
            markedForCancelMap.remove(taskTobeUnmarked.getID());
            // The task is re-queued at the tail, so it loses its original place in the order.
            scheduleTask(taskTobeUnmarked);
        }
    }
    
    //Method to remove the task from the queue manager
    protected synchronized void removeTaskFromQueueManager(Task objTask){
        // The recorded owning queue picks the collection to remove from; a task already at None is
        // only reset and unsubscribed.
        switch(objTask.getOwningQueueType()){
            case Container:
            containerTasksMap.remove(objTask.getID());
            break;
            case InProgress:
            inProgressTasksMap.remove(objTask.getID());
            break;
            case MarkedForCancel:
            markedForCancelMap.remove(objTask.getID());
            break;
            case Scheduled:
            scheduledQueue.remove(objTask);
            break;
        }
        objTask.setOwningQueueType(OwningQueueType.None);
        objTask.unsubscribeForTaskUpdates(this);
    }

    //Only the cancelled, ended and errored events are handled
    @Override
    public void taskEventReceived(TaskEvent eventArgs){
        // Other states are ignored. After a removal, scheduled tasks may start to use the freed
        // slot.
        if(eventArgs.getCurrentTaskState()==TaskState.Ended || eventArgs.getCurrentTaskState()==TaskState.Errored || eventArgs.getCurrentTaskState()==TaskState.Cancelled){
            removeTaskFromQueueManager(eventArgs.getEventSourceTask());
            moveNextTaskFromScheduledToInProgressQueue();
        }
    }
}

/*
 * Keeps target/action pairs for each event bit and calls them by reflection when events fire.
 * Adding splits the event mask into single bits and stores one Target per bit, skipping exact
 * duplicates. Removing deletes every Target on a named bit whose target matches, whatever its
 * action. Sending walks a snapshot of the list and calls each Target whose bit is in the fired
 * mask.
 */
package com.altero.pugpig.ui;

import com.altero.pugpig.util.Dispatch;

import java.lang.reflect.Method;
import java.util.ArrayList;

public interface Control
{
  public void addActionForControlEvents(Object object, String selector, int controlEvent);
  public void removeActionForControlEvents(Object object, String selector, int controlEvent);
  void sendActionsForControlEvents(int controlEvent);

  static class EventManager
  {
    /**
     * Used as the sender when sendActionsForControlEvents receives null.
     */
    private Object sender;

    static class Target
    {
      private Object target;
      private String action;
      /**
       * Holds a single bit, because addActionForControlEvents creates one Target per set bit.
       */
      private int controlEvent;

      // The resolved action method is cached per sender class.

      private Class cachedSender;
      /**
       * Resolved for cachedSender's class, and resolved again whenever a sender of another class
       * is used.
       */
      private Method cachedMethod;
      private int cachedParmCount;

      private Target(Object target, String action, int controlEvent)
      {
        this.target = target;
        this.action = action;
        this.controlEvent = controlEvent;
      }

      /**
       * With checkAllParameters, the event bit, target and action must all match; add uses this to
       * skip duplicates. Without it the action is ignored, and a null target in rhs matches any
       * target; remove uses this form.
       */
      private boolean matches(Target rhs, boolean checkAllParameters)
      {
        boolean matches;

        if (controlEvent == rhs.controlEvent)
        {
          if (checkAllParameters)
            matches = target.equals(rhs.target) && action.equals(rhs.action);
          else
            matches = rhs.target == null || target.equals(rhs.target);
        }
        else
          matches = false;

        return matches;
      }

      private void sendAction(Object sender)
      {
        // Use cached method if it is valid for the current arguments

        if (cachedSender != sender.getClass())
        {
          cachedSender = sender.getClass();
          cachedMethod = Dispatch.method(target.getClass(), action, cachedSender, true);
          cachedParmCount = cachedMethod.getParameterTypes().length;
        }

        // A method with no parameters is called without arguments; otherwise the sender is passed.
        if (cachedParmCount == 0)
          Dispatch.invokeMethod(cachedMethod, target);
        else
          Dispatch.invokeMethod(cachedMethod, target, sender);
      }
    }

    private ArrayList<Target> targets = new ArrayList<Target>();

    public EventManager(Object sender)
    {
      this.sender = sender;
    }

    /**
     * Scans from the end and returns the last matching index, or -1.
     */
    private int findTarget(Target target, boolean checkAllParameters)
    {
      for (int ix = targets.size() - 1; ix >= 0; --ix)
      {
        if (targets.get(ix).matches(target, checkAllParameters))
          return ix;
      }

      return -1;
    }

    public void addActionForControlEvents(Object target, String action, int controlEvent)
    {
      // The mask steps through all 32 bits; shifting 1<<31 left gives 0, which ends the loop. For
      // controlEvent 0x05, Targets are added for 0x01 and 0x04.
      int eventMask = 0x01;

      while (eventMask != 0)
      {
        if ((controlEvent & eventMask) != 0)
        {
          Target newTarget = new Target(target, action, eventMask);

          if (findTarget(newTarget, true) == -1)
            targets.add(newTarget);
        }

        eventMask <<= 1;
      }
    }

    public void removeActionForControlEvents(Object target, String action, int controlEvent)
    {
      int eventMask = 0x01;

      while (eventMask != 0)
      {
        if ((controlEvent & eventMask) != 0)
        {
          Target oldTarget = new Target(target, action, eventMask);

          int ix;
          // Repeats because several Targets on this bit can match once the action is ignored.
          while ((ix = findTarget(oldTarget, false)) != -1)
            targets.remove(ix);
        }

        eventMask <<= 1;
      }
    }

    public void sendActionsForControlEvents(int controlEvent, Object sender)
    {
      if (sender == null)
        sender = this.sender;

      // Iterates a copy so that actions which add or remove targets during dispatch do not change
      // the list being looped over.
      ArrayList<Target> targetsCopy = (ArrayList<Target>) targets.clone();

      for (Target target : targetsCopy)
      {
        if ((target.controlEvent & controlEvent) != 0)
          target.sendAction(sender);
      }
    }
  }
}

/*
 * A task that can be started with execute and stopped with cancel.
 */
package com.mellavio.transitprediction.Model;

public interface IThread
{
    public void execute();
    public void cancel();
}

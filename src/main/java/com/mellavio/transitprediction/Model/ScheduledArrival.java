package com.mellavio.transitprediction.Model;

/**
 * Payload type of a CommonModel row; nothing reads it.
 */
public class ScheduledArrival {
}

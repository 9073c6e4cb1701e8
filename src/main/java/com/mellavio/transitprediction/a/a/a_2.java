package com.mellavio.transitprediction.a.a;

/**
 * Address payload type of a CommonModel row; nothing reads it.
 */
public class a_2 {
}

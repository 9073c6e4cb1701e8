package com.mellavio.transitprediction.Database.Model;

/**
 * Address payload type of a CommonModel row; nothing reads it.
 */
public class Address {
}

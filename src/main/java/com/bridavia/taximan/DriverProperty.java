package com.bridavia.taximan;

/**
 * A driver's data as FetchDriverDataListener hands it on. Nothing fetches drivers yet, so it has
 * no members.
 */
public class DriverProperty {
}

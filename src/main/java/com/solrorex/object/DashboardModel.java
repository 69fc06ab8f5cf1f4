package com.solrorex.object;

/**
 * Element type of the customer dashboard's tile list, which nothing fills.
 */
public class DashboardModel {
}

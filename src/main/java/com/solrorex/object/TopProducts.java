package com.solrorex.object;

/**
 * A product of the dashboard's "topProduct" list. Same JSON and client fields as NewProducts; a
 * separate type so the dashboard can tell the two feeds apart.
 */
public class TopProducts extends NewProducts {
}

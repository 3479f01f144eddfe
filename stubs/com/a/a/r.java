package com.a.a;

/**
 * Stand-in for an outside library's data-error exception, which EasyCallback tests for.
 */
public class r extends RuntimeException {
}

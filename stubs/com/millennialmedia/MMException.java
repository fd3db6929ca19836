/*
 * Stand-in for the ad SDK, which no registry here serves: the error that creating an ad may throw.
 */
package com.millennialmedia;

public class MMException extends Exception {
}

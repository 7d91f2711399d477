package com.nornetor.engine.platform;

/**
 * Base of a platform's check for optional classes; each platform adds its own static lookup.
 */
public abstract class BaseClassAvailability {
}

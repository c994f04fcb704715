/*
 * Abstract base whose only requirement on subclasses is a release method.
 */
package com.obronix.common.user.api;

public abstract class BaseLoginExec {

    public abstract void release();
}

/*
 * Empty response base type with no fields or behaviour of its own.
 */
package com.obronix.common.newimcomponent.domain.entity;

public class RspBaseEntity {
}

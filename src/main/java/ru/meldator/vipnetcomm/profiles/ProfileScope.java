/*
 * Dagger scope annotation for bindings that keep one instance within ProfileComponent.
 */
package ru.meldator.vipnetcomm.profiles;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ProfileScope {
}

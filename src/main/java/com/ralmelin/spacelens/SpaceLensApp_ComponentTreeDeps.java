/*
 * Empty class with no members, state or behaviour.
 */
package com.ralmelin.spacelens;

public final class SpaceLensApp_ComponentTreeDeps {
}

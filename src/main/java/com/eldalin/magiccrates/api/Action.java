/*
 * Two constants naming kinds of player input: interaction and attack.
 */
package com.eldalin.magiccrates.api;

public enum Action {
    INTERACT,
    ATTACK
}

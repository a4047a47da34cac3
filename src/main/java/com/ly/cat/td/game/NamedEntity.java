/*
 * Contract for objects whose name can be read and replaced.
 */
package com.ly.cat.td.game;

public interface NamedEntity {
    String getName();
    void setName(String name);
}

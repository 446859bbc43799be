/*
 * Single-method callback through which an adapter reports a click, passing a profile id as a
 * String.
 */
package com.torvelin.wzlimitdistraction.interfaces;

public interface AdapterInterface {
    public void onClick(String profileId);
}

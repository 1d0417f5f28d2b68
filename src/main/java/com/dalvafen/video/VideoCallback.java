/*
 * An empty interface; the renderer holds one in its public videoCallback field.
 */
package com.dalvafen.video;

public interface VideoCallback {
}

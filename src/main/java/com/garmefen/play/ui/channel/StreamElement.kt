/*
 * Marker interface with no members, implemented here by ActionWrapper.
 */
package com.garmefen.play.ui.channel

interface StreamElement {
}

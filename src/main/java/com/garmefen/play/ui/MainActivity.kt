package com.garmefen.play.ui

/**
 * This is a message code used to show the player.
 */
private const val WHAT_SHOW_PLAYER = 2
internal val TAG = MainActivity::class.simpleName

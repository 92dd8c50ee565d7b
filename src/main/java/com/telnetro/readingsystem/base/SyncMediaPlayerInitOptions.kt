package com.telnetro.readingsystem.base

/**
 * Options a synchronized-media player is created with; none is set from this side.
 */
class SyncMediaPlayerInitOptions

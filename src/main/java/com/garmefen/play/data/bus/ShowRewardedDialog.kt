/*
 * A UIEvent carrying the StreamInfo that the rewarded dialog concerns.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.media.StreamInfo

class ShowRewardedDialog(val stream: StreamInfo) : UIEvent()

package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum

object PlayerUtil {
    /**
     * Called when the app goes to the background. With something loaded in the player, the
     * player's status notification is what the user sees from then on; that notification belongs
     * to the player service (PlayerBackgroundService), which is not part of the app yet, so for
     * now this only logs what is playing.
     */
    fun onAppIsInBackground() {
        val playerData = Application.instance.playerData
        if (playerData.playerState == PlayerStateEnum.IDLE || playerData.playerState == PlayerStateEnum.TERMINATED) return
        LoggerUtil.debugFromClass("PlayerUtil", "onAppIsInBackground", "Player state: ${playerData.playerState}")
    }
}

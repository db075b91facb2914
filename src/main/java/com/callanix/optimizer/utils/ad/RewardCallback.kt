package com.callanix.optimizer.utils.ad

/**
 * Called by AdHelper.showReward when the user earned the reward.
 */
interface RewardCallback {
    fun onReward() {}
}

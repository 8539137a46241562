// Stand-in for the FairBid SDK's RewardedOptions (not the real SDK): the custom parameters a
// rewarded show passes on to the reward callback (shown in the stand-in's log).
package com.fyber.fairbid.ads.rewarded;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class RewardedOptions {
	private Map<String, String> mCustomParameters = new HashMap<>();

	public void setCustomParameters(Map<String, String> customParameters) {
		mCustomParameters = customParameters;
	}

	@Override
	public String toString() {
		return "customParameters=" + new TreeMap<>(mCustomParameters);
	}
}

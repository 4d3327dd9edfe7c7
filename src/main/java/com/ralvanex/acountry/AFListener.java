/*
 * Routes Android audio-focus changes to the game's sound manager: regaining focus restores the
 * music volume, and a full, transient or duck-able loss reduces it. Each callback is synchronized
 * on the listener, is skipped with an error log when no sound manager exists yet, and logs any
 * exception instead of letting it reach the platform's callback thread.
 */
package com.ralvanex.acountry;

import android.media.AudioManager;

class AFListener implements AudioManager.OnAudioFocusChangeListener
{
	/**
	 * Set only by the constructor; onAudioFocusChange reads the sound manager through it on every
	 * callback, so a sound manager created later is still found.
	 */
	GameMain gameMain = null;

	public
	AFListener(GameMain _gameMain)
	{
		gameMain = _gameMain;
	}

	@Override
	public void
	 onAudioFocusChange(int focusChange)
	{
		synchronized(this)
		{
			try
			{
				// The sound manager is fetched again inside each case, so this check covers only
				// the moment of the test.
				if (gameMain.getSoundManager()!=null)
				{
					Logger.info(" onAudioFocusChange");
					// Focus codes with no case here are only logged; all three loss kinds take the
					// same action.
					switch (focusChange)
					{
						case AudioManager.AUDIOFOCUS_GAIN:
							gameMain.getSoundManager().restoreMusicVolume();
							Logger.info(" AUDIOFOCUS_GAIN");
							break;
						case AudioManager.AUDIOFOCUS_LOSS:
							{
								gameMain.getSoundManager().reduceMusicVolume();
								Logger.info(" AUDIOFOCUS_LOSS");
							}
							break;
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
							{
								gameMain.getSoundManager().reduceMusicVolume();
								Logger.info(" AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
							}
							break;
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
							{
								gameMain.getSoundManager().reduceMusicVolume();
								Logger.info(" AUDIOFOCUS_LOSS_TRANSIENT");
							}
							break;
					}
					Logger.info(" onAudioFocusChange complete");
				}
				else
				{
					Logger.error(" onAudioFocusChange: null sound objects ");
				}
			}
			catch(Exception err)
			{
				Logger.error("[ACTIVITY] onAudioFocusChange exception: " + err.getMessage());
			}
		}
	}
}

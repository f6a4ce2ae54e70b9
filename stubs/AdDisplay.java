/**
 * Stand-in for the ad network's AdDisplay, which is not rebuilt here: it shows no ad, so the game
 * canvas stays on screen and play goes on.
 */
public class AdDisplay
{

	public AdDisplay(javax.microedition.midlet.MIDlet midlet, java.util.Hashtable params)
	{
	}
}

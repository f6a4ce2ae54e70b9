import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class CarromCanvas extends GameCanvas implements Runnable {
   private CarromMidlet midlet;
   Piece[] pieces;
   private int boardWidth;
   private int boardHeight;
   private static byte anchor = 20;
   private static byte gameState = -2;
   public static byte selectedIndex = 0;
   public static byte previousIndex = -1;
   private Image fontImage;
   private boolean sfxEnabled = true;
   private InputStream midiStream;
   private Player splashPlayer;
   private Player bgPlayer;
   private byte[] glyphWidths;

   // 0 starts the splash tune, 1 releases it and starts the background player
   private void controlSound(int action) {
      if(this.sfxEnabled) {
         try {
            switch(action) {
            case 0:
               if(this.midiStream == null) {
                  this.midiStream = this.getClass().getResourceAsStream("/res/splash.mid");
               }

               if(this.splashPlayer == null) {
                  this.splashPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
               }

               // 400 is Player.STARTED, so a tune already playing is not restarted.
               if(this.splashPlayer.getState() != 400) {
                  this.splashPlayer.start();
               }
               break;
            case 1:
               // 0 is Player.CLOSED; releasing the splash player before starting the background
               // one keeps both from holding the audio device.
               if(this.splashPlayer != null && this.splashPlayer.getState() != 0) {
                  this.splashPlayer.deallocate();
                  this.splashPlayer.close();
                  if(this.midiStream != null) {
                     this.midiStream = null;
                  }

                  if(this.splashPlayer != null) {
                     this.splashPlayer = null;
                  }
               }

               if(this.bgPlayer.getState() != 400) {
                  this.bgPlayer.start();
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   protected final void hideNotify() {
      // Leaving the screen while in state 9 acts as if the right soft key was pressed.
      if(gameState == 9) {
         this.keyPressed(-7);
      }

   }

   private int cos(int degrees) {
      return this.sin(90 - degrees);
   }

   // Fixed-point sine from a quarter-wave table
   private int sin(int degrees) {
      // Brings any angle into 0..360 before the lookup; -30 becomes 330 and 400 becomes 40.
      if(degrees < 0) {
         degrees = degrees % 360 + 360;
      } else if(degrees > 360) {
         degrees %= 360;
      }

      if(degrees < 91) {
         return this.sinTable[degrees];
      } else if(degrees < 181) {
         return this.sinTable[180 - degrees];
      } else {
         // The table only holds 0..90, so the other quadrants reuse it by symmetry with the sign
         // flipped below the axis.
         return degrees < 271?-this.sinTable[degrees - 180]:-this.sinTable[360 - degrees];
      }
   }

   /**
    * Picks the axis with the larger component for the current angle (quadrants 1 and 3 use dy over
    * sin, 0 and 2 use dx over cos), so the divisor is never near zero; the result is the path
    * length shifted left 14 bits.
    */
   private int getStepSize(int x1, int y1, int x2, int y2, int angle) {
      int quadrant;
      return (quadrant = (angle + 45) % 360 / 90) != 0 && quadrant != 2?Math.abs(((y2 - y1 << 14) / this.sin(angle))):Math.abs(((x2 - x1 << 14) / this.sin(90 - angle)));
   }

   // Angle in degrees of the direction from (x1, y1) to (x2, y2), found by table search on the slope ratio
   private int getAngle(int x1, int y1, int x2, int y2) {
      int dx = Math.abs(x2 - x1);
      int dy = Math.abs(y2 - y1);
      int ratio = 0;
      if(dx != 0 && dy != 0) {
         // Ratio of the smaller to the larger component scaled by 1024, so it stays in 0..1024 and
         // the search only spans 0 to 45 degrees; dx 100, dy 50 gives 512.
         ratio = dx >= dy?(dy << 10) / dx:(dx << 10) / dy;
      }

      int angle;
      switch(ratio) {
      case 0:
         angle = ratio;
         break;
      case 1024:
         angle = 45;
         break;
      default:
         int index;
         if(ratio < 181) {
            index = 1;
         } else if(ratio < 353) {
            index = 10;
         } else if(ratio < 544) {
            index = 19;
         } else if(ratio < 772) {
            index = 28;
         } else {
            index = 37;
         }

         // Linear scan up from a coarse start index until the table value reaches the ratio; each
         // start bucket covers about nine degrees, keeping the scan short.
         while(ratio > this.cosTable[index]) {
            ++index;
         }

         angle = index;
      }

      // Mirrors the 0..45 result into 45..90 when the vertical component dominates, then the sign
      // checks below fold it into the right quadrant.
      if(dx < dy) {
         angle = 90 - angle;
      }

      if(x2 < x1) {
         angle = 180 - angle;
      }

      if(y2 < y1) {
         angle = 360 - angle;
      }

      return angle;
   }

   private void drawWrappedText(String text, Graphics g, int x, int y, int boxHeight, int maxWidth, int align) {
      char[] chars = text.toCharArray();
      int lineEnd = 0;
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();

      for(int lineStart = 0; lineStart < chars.length; lineStart = lineEnd, ++lineStart) {
         int lineWidth = 0;
         int pos = lineStart;
         int wordWidth = 0;
         int first = lineStart;

         while(lineWidth + wordWidth < maxWidth) {
            if(pos == chars.length || chars[pos] == '\n') {
               lineWidth += wordWidth;
               lineEnd = pos;
               break;
            }

            if(chars[pos] == ' ') {
               lineWidth += wordWidth;
               lineEnd = pos;
               // A space counts 3 pixels toward the next word; lineEnd marks the last place a line
               // may break.
               wordWidth = 3;
            } else if(chars[pos] > ' ' && chars[pos] <= '}') {
               wordWidth += this.glyphWidths[chars[pos] - 33];
            }

            ++pos;
         }

         int drawX = align == 0?x:(align == 1?x + (maxWidth - lineWidth >> 1):x - lineWidth);

         for(int i = first; i < lineEnd; ++i) {
            int glyph = chars[i] - 33;
            if(chars[i] <= ' ') {
               drawX += 3;
            } else if(chars[i] <= '}') {
               // Glyphs sit in 16x16 cells of the font image, 16 per column
               g.clipRect(drawX, y, this.glyphWidths[glyph], 16);
               // Shifts the whole font image so the glyph's cell lands at drawX, y; the clip set
               // above shows only that glyph.
               g.drawImage(this.fontImage, drawX - (glyph >> 4 << 4), y - ((glyph & 15) << 4), anchor);
               drawX += this.glyphWidths[glyph];
            }

            // Restores the caller's clip after each glyph so the next clipRect starts from the
            // full area instead of shrinking further.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
         y += 16;
      }

      // Leaves the clip covering the whole board, not the caller's original clip.
      g.setClip(0, 0, this.boardWidth, this.boardHeight);
   }
}

package app.view;

import app.core.Game;
import app.config.GameConfig;
import app.config.MarkerKind;
import app.config.Motion;
import app.graphics.Assets;
import app.graphics.BitmapFont2;
import app.graphics.Sprite;
import app.scene.text.AltTextCipher;
import app.text.Metrics;

public class MapMarker {
  public int alpha;
  public int baseY;
  public MarkerKind kind;
  public boolean useAltFont;
  
  public int value;
  public int count;
  public int variant;
  
  public MapMarker(int variant, int kindIndex, int value, int count) {
    this.value = value;
    this.count = count;
    this.variant = variant;
    alpha = 256;
    baseY = 0;
    switch(kindIndex) {
      case 0:
      kind = MarkerKind.ALPHA;
      break;
      case 1: kind = MarkerKind.BETA; break;
      case 2: kind = MarkerKind.GAMMA; break;
      case 3: kind = MarkerKind.DELTA; break;
      case 4: kind = MarkerKind.EPSILON; break;
      case 5: kind = MarkerKind.ZETA; break;
      case 6: kind = MarkerKind.ETA; break;
      case 7: kind = MarkerKind.THETA; break;
      case 8: kind = MarkerKind.IOTA; break;
      case 9: kind = MarkerKind.KAPPA; break;
      case 10: kind = MarkerKind.LAMBDA; break;
      case 11: kind = MarkerKind.MU; break;
      case 12: kind = MarkerKind.NU; break;
      case 13: kind = MarkerKind.XI; break;
      case 14: kind = MarkerKind.OMICRON; break;
    }
    if (variant == 4) {
      useAltFont = true;
    }
  }
  
  public void render(Metrics metrics, int line, int textAscent, int x, int y) {
    if (GameConfig.getWidthForMode(4) == 317) {
      Sprite smallSprite = null;
      if (value == 0) {
        smallSprite = new Sprite(Game.screen.graphics, AltTextCipher.decode(""), 0);
      }
      else if (variant == 2 || variant == 7) {
        smallSprite = new Sprite(Game.screen.graphics, Motion.decryptString(""), 2);
      }
      else if (variant == 3 || variant == 8) {
        smallSprite = new Sprite(Game.screen.graphics, Motion.decryptString(""), 3);
      }
      else {
        smallSprite = new Sprite(Game.screen.graphics, Motion.decryptString(""), 1);
      }
      smallSprite.draw(x, y - 2);
      Game.getInstance().smallFont.drawString(java.lang.Integer.toString(value), x - 1, y + 3, 0xffffff, 0);
    }
    else if (GameConfig.getWidthForMode(4) == 562 || GameConfig.getWidthForMode(4) == 474) {
      Sprite barSprite = null;
      if (value == 0) {
        barSprite = Game.screen.createLabelSprite(new String[] {
          AltTextCipher.decode(""), 
          Motion.decryptString("")
        });
      }
      else {
        barSprite = Game.screen.createLabelSprite(new String[] { 
          AltTextCipher.decode(""),
          (getLabel(variant) + ((value >= 100) ? Motion.decryptString("") : "")) 
        });
      }
      barSprite.draw(x, y + 5);
      Game.getInstance().smallFont.drawString(java.lang.Integer.toString(value), x - 1, y + 4 + 5, 0xffffff, 0);
    }
    else if (GameConfig.getWidthForMode(4) >= 634) {
      String msg = java.lang.Integer.toString(value);
      BitmapFont2 font = useAltFont ? Game.getInstance().titleFont : Game.getInstance().font;
      int baseLine = useAltFont ? -11 : 19;
      int lineSpacing = Math.round((textAscent - metrics.hitMarkExpiry[line]) / 2);
      int numWidth = font.measureWidth(msg) + 12;
      int plateWidth = getSprite() != null ? getSprite().width + numWidth + 2 : numWidth + 2;
      baseY = y - lineSpacing;
      if (baseY >= -30) {
        alpha -= (alpha > 0x100) || (alpha <= 0) ? 0 : 2;
        alpha = alpha > 0 ? alpha : 0;
      }
      if (value == 0) {
        Game.screen.markerIcons[0].draw(x - Game.screen.markerIcons[0].width / 2, baseY - 25, alpha);
        return;
      }
      if ((count > 0) && (count != 65535)) {
        int badgeSpriteIndex = (value < 100) ? 147 : 144;
        int badgeRight = x + numWidth;
        Assets.sprites[110].draw(badgeRight - 5, y - 8 + lineSpacing, alpha);
        Assets.sprites[badgeSpriteIndex - 1].draw(badgeRight + 10, y - 9 + lineSpacing, alpha);
        Assets.sprites[badgeSpriteIndex].draw(badgeRight + 14, y - 9 + lineSpacing, alpha);
        Assets.sprites[badgeSpriteIndex].draw(badgeRight + 18, y - 9 + lineSpacing, alpha);
        Assets.sprites[badgeSpriteIndex].draw(badgeRight + 22, y - 9 + lineSpacing, alpha);
        Assets.sprites[badgeSpriteIndex].draw(badgeRight + 26, y - 9 + lineSpacing, alpha);
        Assets.sprites[(badgeSpriteIndex + 1)].draw(badgeRight + 30, y - 9 + lineSpacing, alpha);
        font.drawString((AltTextCipher.decode("") + alpha + Motion.decryptString("") + java.lang.Integer.toString(count)), badgeRight + 22, y + 35 + lineSpacing, 0xffffff, 0);
      }
      int labelX = x -= plateWidth / 2;
      if (getSprite() != null) {
        getSprite().draw(labelX, baseY - 24, alpha);
        labelX += getSprite().width + 2;
      }
      int plateSpriteIndex = ((variant == 0) ? '\u0001' : (variant == 1) ? '\004' : (variant == 2) ? '\007' : (variant == 3) ? '\n' : (variant == 4) ? '\r' : (variant == 5) ? '\020' : (variant == 6) ? '\023' : (variant == 7) ? '\026' : (variant == 8) ? '\031' : (variant == 9) ? '\034' : 31) + 113;
      Assets.sprites[(plateSpriteIndex - 1)].draw(labelX, baseY - 25, alpha);
      drawSegments(plateSpriteIndex, labelX, baseY - 25, alpha, numWidth);
      Assets.sprites[(plateSpriteIndex + 1)].draw(labelX + numWidth - 5, baseY - 25, alpha);
      labelX += numWidth / 2;
      font.drawString((AltTextCipher.decode("") + alpha + Motion.decryptString("") + msg), labelX - 1, baseY + baseLine, 0xffffff, 0);
    }
  }
  
  // Tiles the middle plate sprite every 3 pixels after the left end cap.
  public void drawSegments(int spriteIndex, int px, int py, int alpha, int totalWidth) {
    px += Assets.sprites[(spriteIndex - 1)].width;
    int segmentCount = ((px + totalWidth - 8) - px) / 3;
    for (int i = 0; i < segmentCount; i++) {
      Assets.sprites[spriteIndex].draw(px + i * 3, py, alpha);
    }
  }
  
  private static String getLabel(int variant) {
    switch (variant) {
      case 2: return Motion.decryptString("");
      case 3: return AltTextCipher.decode("");
      case 4: return Motion.decryptString("");
    }
    return AltTextCipher.decode("");
  }
  
  public Sprite getSprite() {
    if (kind == null) {
      return null;
    }
    if (GameConfig.getScreenWidth() >= 602) {
      if ((GameConfig.getScreenWidth() >= 717) && ((kind == MarkerKind.ALPHA) || (kind == MarkerKind.BETA) || (kind == MarkerKind.GAMMA))) {
        return Assets.sprites[(kind.spriteIndex() + 38)];
      }
      return Assets.sprites[kind.spriteIndex()];
    }
    return null;
  }
}

package app.search;

import app.codec.FrameSource;
import app.core.Game;
import app.graphics.Screen;

public final class SearchResults {

	public static int[] sizes = new int[Screen.ic[43200].KB.length];
	public static String[] labels = new String[Screen.ic[43200].KB.length];
	private static int labelCount;
	
	public static void buildLabels(String s) {
		labels = new String[labels.length];
		sizes = new int[sizes.length];
		labelCount = 0;
		Screen mainScreen2 = Screen.ic[43200];
		for (int i = 0; i < mainScreen2.KB.length; i++) {
			if (labelCount >= labels.length)
				break;
			Screen s_ = Screen.ic[mainScreen2.KB[i]];
			if (s_ != null && s_.p != null && s_.p.length() > 0
					&& (s.length() <= 0
							|| s_.p.toLowerCase().contains(s.toLowerCase()))) {
				labels[labelCount] = s_.p;
				sizes[labelCount] = s_.S;
				labelCount++;
			}
		}
		for (int i = 0; i < mainScreen2.KB.length; i++) {
			if (i >= labels.length)
				break;
			Screen s_ = Screen.ic[mainScreen2.KB[i]];
			if (s_ != null) {
				s_.w = labels[i];
				s_.tA = s_.w == null;
			}
		}
	}

	public static int getSize(int index) {
		return sizes[(index - 43201)];
	}
	private static int matchCount;
	public static long[] matchKeys = new long[1050];

	public static long[] matchValues = new long[matchKeys.length];
	public static int[] indices = new int[matchKeys.length];

	public static int[] ids = new int[matchKeys.length];

	public static boolean needsRefresh;

	public static boolean pendingRefresh;

	public static void applyFilter(String filter) {
		Screen mainScreen = Screen.ic[5382];
		int outfitIndex = Game.getInstance().Gf;
		if (filter.length() <= 0) {
			if (outfitIndex == 0) {
				Screen.ic[5382].u = Screen.ic[5382].AA;
				Screen.ic[5382].mD = Screen.ic[5382].rA;

				for (int i = 0; i < RowCounter.c.length; i++) {
					Screen outfit = Screen.ic[RowCounter.c[i]];
					outfit.u = outfit.AA;
					outfit.mD = outfit.rA;
				}
			} else {
				Screen outfit = Screen.ic[RowCounter.c[outfitIndex]];
				outfit.u = outfit.AA;
				outfit.mD = outfit.rA;
			}
			return;
		}
		matchKeys = new long[1050];
		matchValues = new long[matchKeys.length];
		ids = new int[matchKeys.length];
		indices = new int[matchKeys.length];
		matchCount = 0;
		filter = filter.toLowerCase();

		for (int i = 0; i < mainScreen.AA.length; i++) {
			if (mainScreen.AA[i] > 0L) {
				FrameSource definition = FrameSource
						.lookup((int) mainScreen.AA[i] - 1);
				if (definition != null && definition.A != null
						&& definition.A.toLowerCase().contains(filter)) {
					matchKeys[matchCount] = mainScreen.AA[i];
					matchValues[matchCount] = mainScreen.rA[i];
					ids[matchCount] = mainScreen.S;
					indices[matchCount] = i;
					matchCount++;
				}
			}
			mainScreen.u = new long[mainScreen.u.length];
		}

		for (int i = 0; i < RowCounter.c.length; i++) {
			mainScreen = Screen.ic[RowCounter.c[i]];

			for (int j = 0; j < mainScreen.AA.length; j++) {
				if (mainScreen.AA[j] <= 0L) {
					continue;
				}
				FrameSource definition = FrameSource
						.lookup((int) mainScreen.AA[j] - 1);
				if (definition != null && definition.A != null
						&& definition.A.toLowerCase().contains(filter)) {
					matchKeys[matchCount] = mainScreen.AA[j];
					matchValues[matchCount] = mainScreen.rA[j];
					ids[matchCount] = mainScreen.S;
					indices[matchCount] = j;
					matchCount++;
				}
			}
			mainScreen.u = new long[mainScreen.u.length];
		}
		
		Screen outfit = Screen.ic[outfitIndex == 0 ? 5382 : RowCounter.c[outfitIndex]];
		outfit.u = matchKeys;
		outfit.mD = matchValues;

		Screen.ic[5385].FA = 0;
	}

}

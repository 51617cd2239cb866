/*
 * Builds a singleton menu bar panel of eight top-level headers, each giving a label, an optional
 * hint, a mnemonic code, a 100-by-13 size and its child items. The seventh header's static
 * initializer builds seventeen groups of leaf items, 61 in all, and stores each array into a Cache
 * constant; those constants then serve as that header's children, and the eighth header reuses the
 * thirteenth group. Each leaf item reports a two-int action id: a group number, then its own
 * position. handleKey maps key codes onto selectEntry, which selects a header on the singleton and
 * makes it Game.activeMenu; drawLabel then appends the selection's label.
 */
package app.ui.menu;

import app.archive.Archive;
import app.codec.Resource;
import app.codec.blocks.CollisionMap;
import app.codec.blocks.FrameHeader;
import app.terrain.scene.Billboard;
import app.config.DataLoader;
import app.config.FloatingTextLayer;
import app.config.Motion;
import app.config.Selection;
import app.config.Setting;
import app.core.ButtonText;
import app.core.Game;
import app.core.MessageStrings;
import app.core.OsDetector;
import app.core.StringDecoder;
import app.effects.EffectStrings;
import particle.ParticleSystem;
import app.form.FormController;
import app.graphics.ImageUtils;
import app.core.scene.Entity;
import app.core.cache.Headers;
import app.cache2.PropertyNames;
import app.resource.AppException;
import app.resource.ColorUtils;
import app.resource.IoUtils;
import app.resource.ResourceUtils;
import app.resource.ZipUtils;
import app.scene.ModelNode;
import app.scene.text.AltTextCipher;
import app.scene.text.LabelCipher;
import app.schedule.Task;
import app.stream.RandomGenerator;
import app.stream.SocketConnection;
import app.twitter.TweetBanner;
import app.twitter.TwitterConstants;
import app.ui.dialog.OptionDialog;

import java.awt.Dimension;

/**
 * Menu bar made of top level {@link TagText} entries, each with its own
 * sub items. Entries can be selected by key codes through {@link #handleKey(int)}.
 */
public final class MenuBar extends MenuPanel {

	/** The singleton instance of the menu bar. */
	private static final MenuBar instance = new MenuBar();

	/**
	 * Height used by every Dimension this class builds: the 100-wide headers, the seventeen group
	 * widths and the three 145-wide sizes set near the end all pair their width with 13. Because
	 * it is a static final int with a constant initializer, its value is inlined wherever it is
	 * used, including inside the anonymous headers.
	 */
	private static final int ROW_HEIGHT = 13;

	/**
	 * Size reported by the only item in group23Items. It stays null until the static block near
	 * the end assigns a 145-by-13 Dimension. It is not final, and that item reads it at call time,
	 * so a later reassignment changes the size the item reports.
	 */
	private static Dimension selectedSize;

	/** The available top level menu items. */
	private static final TagText[] entries = new TagText[]{

			new MenuHeader() {

				// Position of this header in entries. handleKey reaches it with key codes 1164,
				// 13035 and 30064, each of which calls selectEntry(0).
				private static final int INDEX = 0x0;

				// The label is worked out afresh on each call by passing a literal to
				// OptionDialog.decode. Nothing is cached in this header, so repeated calls repeat
				// the work.
				@Override
				public String getLabel() {
					return OptionDialog.decode("");
				}

				@Override
				public int getMnemonic() {
					// The mnemonic is a raw int code. handleKey does not read it: its switch
					// matches its own key codes and maps each one to an index in entries.
					return 0x54;
				}

				@Override
				public TagText[] getChildren() {
					// Children come from FirstMenuItems.values() at call time, not from an array
					// held by this class. Each call hands back whatever that method returns.
					return FirstMenuItems.values();
				}

				@Override
				public Dimension getSize() {
					// A new 100-by-13 Dimension (MENU_WIDTH by ROW_HEIGHT) is built on every call,
					// so a caller that changes the returned object does not alter what later calls
					// report.
					return new Dimension(MENU_WIDTH, ROW_HEIGHT);
				}

				@Override
				public String getHint() {
					// Returns null. Every top-level header here does the same, unlike most leaf
					// items below, which supply a hint. Code that shows hints has to accept null.
					return null;
				}
			},

			new MenuHeader() {

				// Position 1 in entries. handleKey selects it for key codes 1167, 13045 and 30083.
				private static final int INDEX = 0x1;

				@Override
				public String getLabel() {
					// The label comes from ResourceUtils.unscrambleText, called with a literal
					// each time the header is asked.
					return ResourceUtils.unscrambleText("");
				}

				@Override
				public int getMnemonic() {
					return 0x44;
				}

				@Override
				public TagText[] getChildren() {
					// Children come from SecondMenuItems.values(), read afresh on each call.
					return SecondMenuItems.values();
				}

				@Override
				public Dimension getSize() {
					// A fresh 100-by-13 Dimension per call, the same shape every header in entries
					// reports.
					return new Dimension(MENU_WIDTH, ROW_HEIGHT);
				}

				@Override
				public String getHint() {
					return null;
				}
			},

			new MenuHeader() {

				// Position 2 in entries. handleKey reaches it with 1540, 13069 and 30162. These
				// codes sit after the ones for positions 3 and 6 in the switch, so the switch
				// order does not follow the index order.
				private static final int INDEX = 0x2;

				@Override
				public String getLabel() {
					// The label comes from AltTextCipher.decode, called with a literal on each
					// request.
					return AltTextCipher.decode("");
				}

				@Override
				public int getMnemonic() {
					return 0x42;
				}

				@Override
				public TagText[] getChildren() {
					// Children come from MenuEntry.values(). drawLabel treats MenuEntry.BLANK
					// specially when it is the current selection: instead of BLANK's own label it
					// draws a separate FrameHeader.xorChars result.
					return MenuEntry.values();
				}

				@Override
				public Dimension getSize() {
					return new Dimension(MENU_WIDTH, ROW_HEIGHT);
				}

				@Override
				public String getHint() {
					return null;
				}
			},

			new MenuHeader() {

				// Position 3 in entries. For example, handleKey(13053) matches the case group that
				// calls selectEntry(3), which selects this header and returns true.
				private static final int INDEX = 0x3;

				@Override
				public String getLabel() {
					// The label comes from Setting.decode with a literal argument, evaluated per
					// call.
					return Setting.decode("");
				}

				@Override
				public int getMnemonic() {
					return 0x50;
				}

				@Override
				public TagText[] getChildren() {
					// Children come from FourthMenuItems.values() at call time.
					return FourthMenuItems.values();
				}

				@Override
				public Dimension getSize() {
					return new Dimension(MENU_WIDTH, ROW_HEIGHT);
				}

				@Override
				public String getHint() {
					return null;
				}
			},

			new MenuHeader() {

				// Position 4 in entries. handleKey reaches it with 7455, 13087 and 30250, the last
				// case group in the switch.
				private static final int INDEX = 0x4;

				@Override
				public String getLabel() {
					return RandomGenerator.deobfuscateString("");
				}

				@Override
				public int getMnemonic() {
					return 0x43;
				}

				@Override
				public TagText[] getChildren() {
					// Children come from FifthMenuItems.values() at call time.
					return FifthMenuItems.values();
				}

				@Override
				public Dimension getSize() {
					return new Dimension(MENU_WIDTH, ROW_HEIGHT);
				}

				@Override
				public String getHint() {
					return null;
				}
			},

			new MenuHeader() {

				// Position 5 in entries. handleKey reaches it with 1541, 13079 and 30226.
				private static final int INDEX = 0x5;

				@Override
				public String getLabel() {
					// The label comes from Selection.decryptString with a literal argument,
					// evaluated per call.
					return Selection.decryptString("");
				}

				@Override
				public int getMnemonic() {
					return 0x4d;
				}

				@Override
				public TagText[] getChildren() {
					// Children come from SixthMenuItems.values() at call time.
					return SixthMenuItems.values();
				}

				@Override
				public Dimension getSize() {
					return new Dimension(MENU_WIDTH, ROW_HEIGHT);
				}

				@Override
				public String getHint() {
					return null;
				}
			},

			new MenuHeader() {

				// Position 6 in entries. handleKey reaches it with 1174, 13061 and 30138. This
				// header also carries the static state for all seventeen Cache groups.
				private static final int INDEX = 0x6;

				// Width 120. It is the only group size set in its own declaration. Static
				// initializers run in text order, so it is assigned before the static block below
				// builds the first group's items. Those items read it only when their getSize is
				// called.
				private static final Dimension firstGroupSize = new Dimension(120, ROW_HEIGHT);

				// The six first-group items, positions 0 to 5. Each one reports the shared
				// firstGroupSize. The array is handed to Cache.FIRST_GROUP.items at the end of the
				// static block.
				static final TagText[] firstGroupItems;

				// This and the following size and item fields are final but have no initializer.
				// Java therefore requires the static block to assign each exactly once, so a new
				// group needs a field pair declared here and both assignments made there.
				private static final Dimension secondGroupSize;

				// Four items, positions 0 to 3. Each reports secondGroupSize, which is 110 wide.
				static final TagText[] secondGroupItems;

				private static final Dimension thirdGroupSize;

				// A single item, action id {Cache.THIRD_GROUP.index, 0}, width 75.
				static final TagText[] thirdGroupItems;

				private static final Dimension fourthGroupSize;

				// Four items, width 140, the widest of the seventeen groups.
				static final TagText[] fourthGroupItems;

				private static final Dimension fifthGroupSize;

				// Three items, width 120: the same width as the first and sixth groups, but a
				// separate Dimension object.
				static final TagText[] fifthGroupItems;

				private static final Dimension sixthGroupSize;

				// Nine items, positions 0 to 8. Only the first two supply a hint; the rest return
				// null.
				static final TagText[] sixthGroupItems;

				private static final Dimension seventhGroupSize;

				// Two items, width 90.
				static final TagText[] seventhGroupItems;

				private static final Dimension eighthGroupSize;

				// Three items, width 95.
				static final TagText[] eighthGroupItems;

				private static final Dimension ninthGroupSize;

				// A single item, width 65, the narrowest group.
				static final TagText[] ninthGroupItems;

				private static final Dimension tenthGroupSize;

				// A single item, width 115.
				static final TagText[] tenthGroupItems;

				private static final Dimension eleventhGroupSize;

				// Three items, width 105.
				static final TagText[] eleventhGroupItems;

				private static final Dimension twelfthGroupSize;

				// A single item, width 125.
				static final TagText[] twelfthGroupItems;

				private static final Dimension thirteenthGroupSize;

				// Six items, width 130. The last header in entries also shows this array as its
				// children.
				static final TagText[] thirteenthGroupItems;

				private static final Dimension fourteenthGroupSize;

				// Two items, width 70.
				static final TagText[] fourteenthGroupItems;

				private static final Dimension fifteenthGroupSize;

				// Two items, width 112. The second item returns no hint.
				static final TagText[] fifteenthGroupItems;

				private static final Dimension sixteenthGroupSize;

				// Two items, width 105. The second item returns no hint.
				static final TagText[] sixteenthGroupItems;

				private static final Dimension seventeenthGroupSize;

				// Eleven items, positions 0 to 0xa, all reporting the 105-wide
				// seventeenthGroupSize.
				static final TagText[] seventeenthGroupItems;

				static {

					// This block runs once, when this anonymous header class is initialized. That
					// happens as entries is built during MenuBar's own class initialization, so
					// every Cache group below has its items before any MenuBar static method is
					// called from outside the class.
					firstGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									// Leaf labels, like the headers' labels, are computed on each
									// call from a literal passed to a helper class. Nothing here
									// stores the resulting text.
									return MessageStrings.decode("");
								}

								@Override
								public String getHint() {
									// The hint is computed per call, here by AltTextCipher.decode.
									// Most leaf items supply one; a few in later groups return
									// null.
									return AltTextCipher.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x56;
								}

								@Override
								public TagText[] getChildren() {
									// Returns null because a leaf item has no sub items. Headers
									// return arrays here instead.
									return null;
								}

								@Override
								public int[] getActionId() {
									// The action id is a pair: the group's Cache index followed by
									// this item's position in the group, here 0. A new array is
									// built on every call, and Cache.FIRST_GROUP.index is read
									// only at that moment, not while the item is constructed.
									return new int[]{Cache.FIRST_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									// Returns the shared firstGroupSize object rather than a copy.
									// A caller that resizes it therefore resizes all six items of
									// this group at once.
									return firstGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return ButtonText.decode("");
								}

								@Override
								public String getHint() {
									return Setting.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x46;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// Position 1. Positions run in array order, so moving an item
									// in this array without changing its number would make the
									// pair disagree with its place.
									return new int[]{Cache.FIRST_GROUP.index, 1};
								}

								@Override
								public Dimension getSize() {
									return firstGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return FrameHeader.xorChars("");
								}

								@Override
								public String getHint() {
									return ColorUtils.unscrambleText("");
								}

								@Override
								public int getMnemonic() {
									return 0x41;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// Worked example: for this third item the pair is
									// {Cache.FIRST_GROUP.index, 2}.
									return new int[]{Cache.FIRST_GROUP.index, 2};
								}

								@Override
								public Dimension getSize() {
									return firstGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return RandomGenerator.deobfuscateString("");
								}

								@Override
								public String getHint() {
									return CollisionMap.xorDecode("");
								}

								@Override
								public int getMnemonic() {
									return 0x48;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.FIRST_GROUP.index, 3};
								}

								@Override
								public Dimension getSize() {
									return firstGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return Resource.unscramble("");
								}

								@Override
								public String getHint() {
									return ZipUtils.unscrambleText("");
								}

								@Override
								public int getMnemonic() {
									return 0x45;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// Position 4. The first group's positions run from 0 to 5.
									return new int[]{Cache.FIRST_GROUP.index, 4};
								}

								@Override
								public Dimension getSize() {
									return firstGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return ParticleSystem.decryptString("");
								}

								@Override
								public String getHint() {
									return ModelNode.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x52;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.FIRST_GROUP.index, 5};
								}

								@Override
								public Dimension getSize() {
									return firstGroupSize;
								}
							}
					};

					// Width 110. Assigned before secondGroupItems is built, although the items
					// read it only when asked for their size.
					secondGroupSize = new Dimension(110, ROW_HEIGHT);

					secondGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return MessageStrings.decode("");
								}

								@Override
								public String getHint() {
									return EffectStrings.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x47;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The pair for this item is {Cache.SECOND_GROUP.index, 0}. The
									// second element restarts at 0 in each group.
									return new int[]{Cache.SECOND_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return secondGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return MessageStrings.decode("");
								}

								@Override
								public String getHint() {
									return OsDetector.xorReverse("");
								}

								@Override
								public int getMnemonic() {
									return 0x4b;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SECOND_GROUP.index, 1};
								}

								@Override
								public Dimension getSize() {
									return secondGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return OptionDialog.decode("");
								}

								@Override
								public String getHint() {
									return DataLoader.xorDecode("");
								}

								@Override
								public int getMnemonic() {
									return 0x43;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// Position 2 of the second group, so the pair is
									// {Cache.SECOND_GROUP.index, 2}.
									return new int[]{Cache.SECOND_GROUP.index, 2};
								}

								@Override
								public Dimension getSize() {
									return secondGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return Setting.decode("");
								}

								@Override
								public String getHint() {
									return ButtonText.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x46;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SECOND_GROUP.index, 3};
								}

								@Override
								public Dimension getSize() {
									return secondGroupSize;
								}
							}
					};

					// Width 75 for the one-item third group.
					thirdGroupSize = new Dimension(75, ROW_HEIGHT);

					thirdGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return StringDecoder.deobfuscateString("");
								}

								@Override
								public String getHint() {
									return ImageUtils.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x53;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The only item in the third group, so its pair always ends in
									// 0.
									return new int[]{Cache.THIRD_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return thirdGroupSize;
								}
							}
					};

					// Width 140, the widest group; all four of its items share it.
					fourthGroupSize = new Dimension(140, ROW_HEIGHT);

					fourthGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return Billboard.decode("");
								}

								@Override
								public String getHint() {
									return ModelNode.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x4c;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The pair is {Cache.FOURTH_GROUP.index, 0}. Its siblings
									// follow with 1, 2 and 3.
									return new int[]{Cache.FOURTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return fourthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return ResourceUtils.unscrambleText("");
								}

								@Override
								public String getHint() {
									return StringDecoder.deobfuscateString("");
								}

								@Override
								public int getMnemonic() {
									return 0x44;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.FOURTH_GROUP.index, 1};
								}

								@Override
								public Dimension getSize() {
									return fourthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return Setting.decode("");
								}

								@Override
								public String getHint() {
									return Motion.decryptString("");
								}

								@Override
								public int getMnemonic() {
									return 0x53;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.FOURTH_GROUP.index, 2};
								}

								@Override
								public Dimension getSize() {
									return fourthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return PropertyNames.unmask("");
								}

								@Override
								public String getHint() {
									return CollisionMap.xorDecode("");
								}

								@Override
								public int getMnemonic() {
									return 0x4d;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.FOURTH_GROUP.index, 3};
								}

								@Override
								public Dimension getSize() {
									return fourthGroupSize;
								}
							}
					};

					// Width 120. This is equal in value to firstGroupSize and sixthGroupSize but
					// is a distinct object, so resizing one group leaves the others alone.
					fifthGroupSize = new Dimension(120, ROW_HEIGHT);

					fifthGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return FrameHeader.xorChars("");
								}

								@Override
								public String getHint() {
									return DataLoader.xorDecode("");
								}

								@Override
								public int getMnemonic() {
									return 0x47;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The pair is {Cache.FIFTH_GROUP.index, 0}. The fifth group
									// has positions 0 to 2.
									return new int[]{Cache.FIFTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return fifthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return ButtonText.decode("");
								}

								@Override
								public String getHint() {
									return FloatingTextLayer.xorDecode("");
								}

								@Override
								public int getMnemonic() {
									return 0x50;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.FIFTH_GROUP.index, 1};
								}

								@Override
								public Dimension getSize() {
									return fifthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return ColorUtils.unscrambleText("");
								}

								@Override
								public String getHint() {
									return ButtonText.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x42;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.FIFTH_GROUP.index, 2};
								}

								@Override
								public Dimension getSize() {
									return fifthGroupSize;
								}
							}
					};

					// Width 120, shared by all nine sixth-group items.
					sixthGroupSize = new Dimension(120, ROW_HEIGHT);

					sixthGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return PropertyNames.unmask("");
								}

								@Override
								public String getHint() {
									return MessageStrings.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x53;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The pair is {Cache.SIXTH_GROUP.index, 0}. This group's
									// positions run from 0 to 8.
									return new int[]{Cache.SIXTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return sixthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return ResourceUtils.unscrambleText("");
								}

								@Override
								public String getHint() {
									return OsDetector.xorReverse("");
								}

								@Override
								public int getMnemonic() {
									return 0x4d;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SIXTH_GROUP.index, 1};
								}

								@Override
								public Dimension getSize() {
									return sixthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return ImageUtils.decode("");
								}

								@Override
								public String getHint() {
									// From this item onward, positions 2 to 8 of the sixth group
									// return no hint. Code that shows hints must handle null for
									// them.
									return null;
								}

								@Override
								public int getMnemonic() {
									return 0x56;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SIXTH_GROUP.index, 2};
								}

								@Override
								public Dimension getSize() {
									return sixthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return MessageStrings.decode("");
								}

								@Override
								public String getHint() {
									return null;
								}

								@Override
								public int getMnemonic() {
									return 0x45;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SIXTH_GROUP.index, 3};
								}

								@Override
								public Dimension getSize() {
									return sixthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return ColorUtils.unscrambleText("");
								}

								@Override
								public String getHint() {
									return null;
								}

								@Override
								public int getMnemonic() {
									return 0x4c;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SIXTH_GROUP.index, 4};
								}

								@Override
								public Dimension getSize() {
									return sixthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return ImageUtils.decode("");
								}

								@Override
								public String getHint() {
									return null;
								}

								@Override
								public int getMnemonic() {
									return 0x47;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SIXTH_GROUP.index, 5};
								}

								@Override
								public Dimension getSize() {
									return sixthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return Entity.decode("");
								}

								@Override
								public String getHint() {
									return null;
								}

								@Override
								public int getMnemonic() {
									return 0x50;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SIXTH_GROUP.index, 6};
								}

								@Override
								public Dimension getSize() {
									return sixthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return LabelCipher.decode("");
								}

								@Override
								public String getHint() {
									return null;
								}

								@Override
								public int getMnemonic() {
									return 0x54;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SIXTH_GROUP.index, 7};
								}

								@Override
								public Dimension getSize() {
									return sixthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return EffectStrings.decode("");
								}

								@Override
								public String getHint() {
									return null;
								}

								@Override
								public int getMnemonic() {
									return 0x59;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The last sixth-group pair is {Cache.SIXTH_GROUP.index, 8}.
									return new int[]{Cache.SIXTH_GROUP.index, 8};
								}

								@Override
								public Dimension getSize() {
									return sixthGroupSize;
								}
							}
					};

					// Width 90 for the two seventh-group items.
					seventhGroupSize = new Dimension(90, ROW_HEIGHT);

					seventhGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return Task.decode("");
								}

								@Override
								public String getHint() {
									return ImageUtils.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x52;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The pair is {Cache.SEVENTH_GROUP.index, 0}. The second item
									// uses 1.
									return new int[]{Cache.SEVENTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return seventhGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return Setting.decode("");
								}

								@Override
								public String getHint() {
									return DataLoader.xorDecode("");
								}

								@Override
								public int getMnemonic() {
									return 0x47;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SEVENTH_GROUP.index, 1};
								}

								@Override
								public Dimension getSize() {
									return seventhGroupSize;
								}
							}
					};

					// Width 95 for the three eighth-group items.
					eighthGroupSize = new Dimension(95, ROW_HEIGHT);

					eighthGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return AppException.decode("");
								}

								@Override
								public String getHint() {
									return AltTextCipher.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x4b;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The pair is {Cache.EIGHTH_GROUP.index, 0}. Its siblings use
									// 1 and 2.
									return new int[]{Cache.EIGHTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return eighthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return ModelNode.decode("");
								}

								@Override
								public String getHint() {
									return Setting.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x52;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.EIGHTH_GROUP.index, 1};
								}

								@Override
								public Dimension getSize() {
									return eighthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return ButtonText.decode("");
								}

								@Override
								public String getHint() {
									return Motion.decryptString("");
								}

								@Override
								public int getMnemonic() {
									return 0x53;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.EIGHTH_GROUP.index, 2};
								}

								@Override
								public Dimension getSize() {
									return eighthGroupSize;
								}
							}
					};

					// Width 65, the narrowest of the seventeen group sizes.
					ninthGroupSize = new Dimension(65, ROW_HEIGHT);

					ninthGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return ColorUtils.unscrambleText("");
								}

								@Override
								public String getHint() {
									return StringDecoder.deobfuscateString("");
								}

								@Override
								public int getMnemonic() {
									return 0x4f;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The sole ninth-group item, pair {Cache.NINTH_GROUP.index,
									// 0}.
									return new int[]{Cache.NINTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return ninthGroupSize;
								}
							}
					};

					// Width 115 for the one-item tenth group.
					tenthGroupSize = new Dimension(115, ROW_HEIGHT);

					tenthGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return TweetBanner.decode("");
								}

								@Override
								public String getHint() {
									return DataLoader.xorDecode("");
								}

								@Override
								public int getMnemonic() {
									return 0x53;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The sole tenth-group item, pair {Cache.TENTH_GROUP.index,
									// 0}.
									return new int[]{Cache.TENTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return tenthGroupSize;
								}
							}
					};

					// Width 105. The sixteenth and seventeenth groups use the same width, each in
					// its own Dimension object.
					eleventhGroupSize = new Dimension(105, ROW_HEIGHT);

					eleventhGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return CollisionMap.xorDecode("");
								}

								@Override
								public String getHint() {
									return Resource.unscramble("");
								}

								@Override
								public int getMnemonic() {
									return 0x46;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The pair is {Cache.ELEVENTH_GROUP.index, 0}. Positions run
									// from 0 to 2.
									return new int[]{Cache.ELEVENTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return eleventhGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return StringDecoder.deobfuscateString("");
								}

								@Override
								public String getHint() {
									return ColorUtils.unscrambleText("");
								}

								@Override
								public int getMnemonic() {
									return 0x57;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.ELEVENTH_GROUP.index, 1};
								}

								@Override
								public Dimension getSize() {
									return eleventhGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return FormController.unscramble("");
								}

								@Override
								public String getHint() {
									return SocketConnection.deobfuscateString("");
								}

								@Override
								public int getMnemonic() {
									return 0x50;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.ELEVENTH_GROUP.index, 2};
								}

								@Override
								public Dimension getSize() {
									return eleventhGroupSize;
								}
							}
					};

					// Width 125 for the one-item twelfth group.
					twelfthGroupSize = new Dimension(125, ROW_HEIGHT);

					twelfthGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return OptionDialog.decode("");
								}

								@Override
								public String getHint() {
									return FormController.unscramble("");
								}

								@Override
								public int getMnemonic() {
									return 0x53;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The sole twelfth-group item, pair
									// {Cache.TWELFTH_GROUP.index, 0}.
									return new int[]{Cache.TWELFTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return twelfthGroupSize;
								}
							}
					};

					// Width 130. Five of the six thirteenth-group items return this shared object.
					thirteenthGroupSize = new Dimension(130, ROW_HEIGHT);

					thirteenthGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return DataLoader.xorDecode("");
								}

								@Override
								public String getHint() {
									return ZipUtils.unscrambleText("");
								}

								@Override
								public int getMnemonic() {
									return 0x4d;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The pair is {Cache.THIRTEENTH_GROUP.index, 0}. The last
									// header in entries shows these same items, so it reports the
									// same ids.
									return new int[]{Cache.THIRTEENTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									// This item builds a fresh 130-by-13 Dimension on each call
									// instead of returning thirteenthGroupSize. Resizing the
									// shared object therefore leaves this item's reported size
									// unchanged.
									return new Dimension(130, ROW_HEIGHT);
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return Resource.unscramble("");
								}

								@Override
								public String getHint() {
									return TweetBanner.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x43;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.THIRTEENTH_GROUP.index, 1};
								}

								@Override
								public Dimension getSize() {
									return thirteenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return FormController.unscramble("");
								}

								@Override
								public String getHint() {
									return DataLoader.xorDecode("");
								}

								@Override
								public int getMnemonic() {
									return 0x49;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.THIRTEENTH_GROUP.index, 2};
								}

								@Override
								public Dimension getSize() {
									return thirteenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return LabelCipher.decode("");
								}

								@Override
								public String getHint() {
									return OptionDialog.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x46;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.THIRTEENTH_GROUP.index, 3};
								}

								@Override
								public Dimension getSize() {
									return thirteenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return PropertyNames.unmask("");
								}

								@Override
								public String getHint() {
									return FrameHeader.xorChars("");
								}

								@Override
								public int getMnemonic() {
									return 0x4c;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.THIRTEENTH_GROUP.index, 4};
								}

								@Override
								public Dimension getSize() {
									return thirteenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return ZipUtils.unscrambleText("");
								}

								@Override
								public String getHint() {
									return AltTextCipher.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x48;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The last thirteenth-group pair is
									// {Cache.THIRTEENTH_GROUP.index, 5}.
									return new int[]{Cache.THIRTEENTH_GROUP.index, 5};
								}

								@Override
								public Dimension getSize() {
									return thirteenthGroupSize;
								}
							}
					};

					// Width 70 for the two fourteenth-group items.
					fourteenthGroupSize = new Dimension(70, ROW_HEIGHT);

					fourteenthGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return TweetBanner.decode("");
								}

								@Override
								public String getHint() {
									return Headers.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x45;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The pair is {Cache.FOURTEENTH_GROUP.index, 0}. The second
									// item uses 1.
									return new int[]{Cache.FOURTEENTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return fourteenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return Selection.decryptString("");
								}

								@Override
								public String getHint() {
									return Billboard.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x56;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.FOURTEENTH_GROUP.index, 1};
								}

								@Override
								public Dimension getSize() {
									return fourteenthGroupSize;
								}
							}
					};

					// Width 112 for the two fifteenth-group items.
					fifteenthGroupSize = new Dimension(112, ROW_HEIGHT);

					fifteenthGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return Task.decode("");
								}

								@Override
								public String getHint() {
									return OsDetector.xorReverse("");
								}

								@Override
								public int getMnemonic() {
									return 0x53;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.FIFTEENTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return fifteenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return StringDecoder.deobfuscateString("");
								}

								@Override
								public String getHint() {
									// The second fifteenth-group item supplies no hint.
									return null;
								}

								@Override
								public int getMnemonic() {
									return 0x54;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.FIFTEENTH_GROUP.index, 1};
								}

								@Override
								public Dimension getSize() {
									return fifteenthGroupSize;
								}
							}
					};

					// Width 105 for the two sixteenth-group items.
					sixteenthGroupSize = new Dimension(105, ROW_HEIGHT);

					sixteenthGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return FloatingTextLayer.xorDecode("");
								}

								@Override
								public String getHint() {
									return ParticleSystem.decryptString("");
								}

								@Override
								public int getMnemonic() {
									return 0x47;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SIXTEENTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return sixteenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return SocketConnection.deobfuscateString("");
								}

								@Override
								public String getHint() {
									// The second sixteenth-group item supplies no hint.
									return null;
								}

								@Override
								public int getMnemonic() {
									return 0x41;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SIXTEENTH_GROUP.index, 1};
								}

								@Override
								public Dimension getSize() {
									return sixteenthGroupSize;
								}
							}
					};

					// Width 105, shared by all eleven seventeenth-group items.
					seventeenthGroupSize = new Dimension(105, ROW_HEIGHT);

					seventeenthGroupItems = new TagText[]{
							new TagText() {
								@Override
								public String getLabel() {
									return CollisionMap.xorDecode("");
								}

								@Override
								public String getHint() {
									return DataLoader.xorDecode("");
								}

								@Override
								public int getMnemonic() {
									return 0x46;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// The pair is {Cache.SEVENTEENTH_GROUP.index, 0}. This group's
									// positions run furthest, up to 0xa.
									return new int[]{Cache.SEVENTEENTH_GROUP.index, 0};
								}

								@Override
								public Dimension getSize() {
									return seventeenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return CollisionMap.xorDecode("");
								}

								@Override
								public String getHint() {
									return Archive.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x43;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SEVENTEENTH_GROUP.index, 1};
								}

								@Override
								public Dimension getSize() {
									return seventeenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return Headers.decode("");
								}

								@Override
								public String getHint() {
									return FormController.unscramble("");
								}

								@Override
								public int getMnemonic() {
									return 0x41;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SEVENTEENTH_GROUP.index, 2};
								}

								@Override
								public Dimension getSize() {
									return seventeenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return EffectStrings.decode("");
								}

								@Override
								public String getHint() {
									return RandomGenerator.deobfuscateString("");
								}

								@Override
								public int getMnemonic() {
									return 0x4e;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SEVENTEENTH_GROUP.index, 3};
								}

								@Override
								public Dimension getSize() {
									return seventeenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return Setting.decode("");
								}

								@Override
								public String getHint() {
									return Entity.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x52;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SEVENTEENTH_GROUP.index, 4};
								}

								@Override
								public Dimension getSize() {
									return seventeenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return Entity.decode("");
								}

								@Override
								public String getHint() {
									return FormController.unscramble("");
								}

								@Override
								public int getMnemonic() {
									return 0x56;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SEVENTEENTH_GROUP.index, 5};
								}

								@Override
								public Dimension getSize() {
									return seventeenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return ButtonText.decode("");
								}

								@Override
								public String getHint() {
									return OsDetector.xorReverse("");
								}

								@Override
								public int getMnemonic() {
									return 0x53;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SEVENTEENTH_GROUP.index, 6};
								}

								@Override
								public Dimension getSize() {
									return seventeenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return OptionDialog.decode("");
								}

								@Override
								public String getHint() {
									return RandomGenerator.deobfuscateString("");
								}

								@Override
								public int getMnemonic() {
									return 0x4c;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SEVENTEENTH_GROUP.index, 7};
								}

								@Override
								public Dimension getSize() {
									return seventeenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return Selection.decryptString("");
								}

								@Override
								public String getHint() {
									return DataLoader.xorDecode("");
								}

								@Override
								public int getMnemonic() {
									return 0x50;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SEVENTEENTH_GROUP.index, 8};
								}

								@Override
								public Dimension getSize() {
									return seventeenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return SocketConnection.deobfuscateString("");
								}

								@Override
								public String getHint() {
									return ResourceUtils.unscrambleText("");
								}

								@Override
								public int getMnemonic() {
									return 0x54;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									return new int[]{Cache.SEVENTEENTH_GROUP.index, 9};
								}

								@Override
								public Dimension getSize() {
									return seventeenthGroupSize;
								}
							},
							new TagText() {
								@Override
								public String getLabel() {
									return AltTextCipher.decode("");
								}

								@Override
								public String getHint() {
									return Task.decode("");
								}

								@Override
								public int getMnemonic() {
									return 0x57;
								}

								@Override
								public TagText[] getChildren() {
									return null;
								}

								@Override
								public int[] getActionId() {
									// 0xa is 10, the eleventh and last position in the seventeenth
									// group.
									return new int[]{Cache.SEVENTEENTH_GROUP.index, 0xa};
								}

								@Override
								public Dimension getSize() {
									return seventeenthGroupSize;
								}
							}
					};
					// Each array is published into its Cache constant only after all seventeen
					// have been built. Because getChildren below returns Cache.values(), these
					// assignments are what put the item lists under this header; dropping one
					// leaves that group without these items.
					Cache.FIRST_GROUP.items = firstGroupItems;
					Cache.SECOND_GROUP.items = secondGroupItems;
					Cache.THIRD_GROUP.items = thirdGroupItems;
					Cache.FOURTH_GROUP.items = fourthGroupItems;
					Cache.FIFTH_GROUP.items = fifthGroupItems;
					Cache.SIXTH_GROUP.items = sixthGroupItems;
					Cache.SEVENTH_GROUP.items = seventhGroupItems;
					Cache.EIGHTH_GROUP.items = eighthGroupItems;
					Cache.NINTH_GROUP.items = ninthGroupItems;
					Cache.TENTH_GROUP.items = tenthGroupItems;
					Cache.ELEVENTH_GROUP.items = eleventhGroupItems;
					Cache.TWELFTH_GROUP.items = twelfthGroupItems;
					Cache.THIRTEENTH_GROUP.items = thirteenthGroupItems;
					Cache.FOURTEENTH_GROUP.items = fourteenthGroupItems;
					Cache.FIFTEENTH_GROUP.items = fifteenthGroupItems;
					Cache.SIXTEENTH_GROUP.items = sixteenthGroupItems;
					// This is the last assignment. After it, Cache.THIRTEENTH_GROUP.items is also
					// what the next header in entries returns as its children.
					Cache.SEVENTEENTH_GROUP.items = seventeenthGroupItems;
				}

				@Override
				public String getLabel() {
					// The label comes from ParticleSystem.decryptString with a literal argument,
					// evaluated per call.
					return ParticleSystem.decryptString("");
				}

				@Override
				public String getHint() {
					return null;
				}

				@Override
				public int getMnemonic() {
					return 0x53;
				}

				@Override
				public TagText[] getChildren() {
					// The children are the Cache constants themselves, not leaf items. Each
					// submenu under this header is a Cache group whose items field the static
					// block above filled.
					return Cache.values();
				}

				@Override
				public Dimension getSize() {
					// A fresh 100-by-13 Dimension per call, matching the other headers.
					return new Dimension(MENU_WIDTH, ROW_HEIGHT);
				}
			},

			new MenuHeader() {

				// The eighth header, position 7 in entries. It has no INDEX field, and no
				// handleKey case maps to it, so it is reached only through selectEntry(7) or
				// through the entries array.
				@Override
				public String getLabel() {
					// The label comes from Entity.decode with a literal argument, evaluated per
					// call.
					return Entity.decode("");
				}

				@Override
				public String getHint() {
					return null;
				}

				@Override
				public int getMnemonic() {
					return 0x4c;
				}

				@Override
				public TagText[] getChildren() {
					// Shares the thirteenth group's array with the seventh header's submenu, so
					// both show the same six items with action ids {Cache.THIRTEENTH_GROUP.index,
					// 0 to 5}. The array is already assigned by then, because the seventh header
					// is built, and its static block run, before this header in entries.
					return Cache.THIRTEENTH_GROUP.items;
				}

				@Override
				public Dimension getSize() {
					// A fresh 100-by-13 Dimension per call.
					return new Dimension(MENU_WIDTH, ROW_HEIGHT);
				}

			}
	};

	/**
	 * Four items with action ids {24, 0} to {24, 3}, each reporting the shared menuSize.
	 */
	static final TagText[] group24Items;

	private static final String blankText = "";

	/**
	 * One item with action id {23, 0}, reporting selectedSize.
	 */
	static final TagText[] group23Items;

	/**
	 * Nine items with action ids {22, 0} to {22, 8}, each reporting the shared defaultSize.
	 */
	static final TagText[] group22Items;

	/**
	 * Declared after entries, yet the headers above already use it. A static final int with a
	 * constant initializer is a compile-time constant, inlined where it is used, so the headers
	 * see 100 even though entries is built first.
	 */
	private static final int MENU_WIDTH = 100;

	/**
	 * Not final. It is assigned in the static block below and returned by all four group24Items
	 * entries, so reassigning it changes their reported size.
	 */
	private static Dimension menuSize;

	/**
	 * Set in its declaration, before the static block runs. The group22Items entries read it each
	 * time their size is asked for, not when they are built.
	 */
	private static Dimension defaultSize = new Dimension(145, ROW_HEIGHT);

	/**
	 * Text drawLabel uses in place of a selection label when nothing is selected.
	 */
	private static final String emptyText = "";

	static {
		// These three 145-by-13 sizes are separate objects. For example, setting menuSize's width
		// to 200 changes what the four group24 items report but not the group22 or group23 items.
		menuSize = new Dimension(145, ROW_HEIGHT);
		selectedSize = new Dimension(145, ROW_HEIGHT);

		// Built in the static block, so it exists once MenuBar's class initialization finishes.
		group23Items = new TagText[]{
				new TagText() {
					@Override
					public String getLabel() {
						return Resource.unscramble("");
					}

					@Override
					public String getHint() {
						return TwitterConstants.decode("");
					}

					@Override
					public int getMnemonic() {
						return 0x53;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						// The group number here is the literal 23, not read from Cache. These
						// three arrays therefore do not depend on how the Cache constants are
						// numbered.
						return new int[]{23, 0};
					}

					@Override
					public Dimension getSize() {
						// Reads the static field at call time, so this item reports whatever
						// selectedSize holds at that moment.
						return selectedSize;
					}
				}
		};

		// Four items. Unlike the other leaf items, their labels are string literals rather than
		// helper-class results.
		group24Items = new TagText[]{
				new TagText() {
					@Override
					public String getLabel() {
						return "";
					}

					@Override
					public String getHint() {
						return ButtonText.decode("");
					}

					@Override
					public int getMnemonic() {
						return 0x56;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						// The pair is {24, 0}. Its siblings use positions 1 to 3.
						return new int[]{24, 0};
					}

					@Override
					public Dimension getSize() {
						// All four items return the same menuSize object, so resizing it resizes
						// all four.
						return menuSize;
					}
				},
				new TagText() {
					@Override
					public String getLabel() {
						return "";
					}

					@Override
					public String getHint() {
						return PropertyNames.unmask("");
					}

					@Override
					public int getMnemonic() {
						return 0x45;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						return new int[]{24, 1};
					}

					@Override
					public Dimension getSize() {
						return menuSize;
					}
				},
				new TagText() {
					@Override
					public String getLabel() {
						return "";
					}

					@Override
					public String getHint() {
						return ResourceUtils.unscrambleText("");
					}

					@Override
					public int getMnemonic() {
						return 0x43;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						return new int[]{24, 2};
					}

					@Override
					public Dimension getSize() {
						return menuSize;
					}
				},
				new TagText() {
					@Override
					public String getLabel() {
						return "";
					}

					@Override
					public String getHint() {
						return ButtonText.decode("");
					}

					@Override
					public int getMnemonic() {
						return 0x53;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						return new int[]{24, 3};
					}

					@Override
					public Dimension getSize() {
						return menuSize;
					}
				}
		};

		// Nine items sharing defaultSize, with positions 0 to 8 under group number 22.
		group22Items = new TagText[]{
				new TagText() {
					@Override
					public String getLabel() {
						return EffectStrings.decode("");
					}

					@Override
					public String getHint() {
						return AltTextCipher.decode("");
					}

					@Override
					public int getMnemonic() {
						return 0x42;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						// The pair is {22, 0}, built fresh on each call like every action id here.
						return new int[]{22, 0};
					}

					@Override
					public Dimension getSize() {
						// Returns the shared defaultSize object, read at call time.
						return defaultSize;
					}
				},
				new TagText() {
					@Override
					public String getLabel() {
						return TweetBanner.decode("");
					}

					@Override
					public String getHint() {
						return Selection.decryptString("");
					}

					@Override
					public int getMnemonic() {
						return 0x50;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						return new int[]{22, 1};
					}

					@Override
					public Dimension getSize() {
						return defaultSize;
					}
				},
				new TagText() {
					@Override
					public String getLabel() {
						return OsDetector.xorReverse("");
					}

					@Override
					public String getHint() {
						return DataLoader.xorDecode("");
					}

					@Override
					public int getMnemonic() {
						return 0x47;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						return new int[]{22, 2};
					}

					@Override
					public Dimension getSize() {
						return defaultSize;
					}
				},
				new TagText() {
					@Override
					public String getLabel() {
						return ButtonText.decode("");
					}

					@Override
					public String getHint() {
						return TwitterConstants.decode("");
					}

					@Override
					public int getMnemonic() {
						return 0x52;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						return new int[]{22, 3};
					}

					@Override
					public Dimension getSize() {
						return defaultSize;
					}
				},
				new TagText() {
					@Override
					public String getLabel() {
						return SocketConnection.deobfuscateString("");
					}

					@Override
					public String getHint() {
						return IoUtils.unscrambleText("");
					}

					@Override
					public int getMnemonic() {
						return 0x4b;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						return new int[]{22, 4};
					}

					@Override
					public Dimension getSize() {
						return defaultSize;
					}
				},
				new TagText() {
					@Override
					public String getLabel() {
						return FrameHeader.xorChars("");
					}

					@Override
					public String getHint() {
						return ParticleSystem.decryptString("");
					}

					@Override
					public int getMnemonic() {
						return 0x55;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						return new int[]{22, 5};
					}

					@Override
					public Dimension getSize() {
						return defaultSize;
					}
				},
				new TagText() {
					@Override
					public String getLabel() {
						return FormController.unscramble("");
					}

					@Override
					public String getHint() {
						return AltTextCipher.decode("");
					}

					@Override
					public int getMnemonic() {
						return 0x57;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						return new int[]{22, 6};
					}

					@Override
					public Dimension getSize() {
						return defaultSize;
					}
				},
				new TagText() {
					@Override
					public String getLabel() {
						return AltTextCipher.decode("");
					}

					@Override
					public String getHint() {
						return AltTextCipher.decode("");
					}

					@Override
					public int getMnemonic() {
						return 0x44;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						// Position 7. Its label and hint both come from AltTextCipher.decode.
						return new int[]{22, 7};
					}

					@Override
					public Dimension getSize() {
						return defaultSize;
					}
				},
				new TagText() {
					@Override
					public String getLabel() {
						return RandomGenerator.deobfuscateString("");
					}

					@Override
					public String getHint() {
						return PropertyNames.unmask("");
					}

					@Override
					public int getMnemonic() {
						return 0x4e;
					}

					@Override
					public TagText[] getChildren() {
						return null;
					}

					@Override
					public int[] getActionId() {
						// The last group22 pair is {22, 8}.
						return new int[]{22, 8};
					}

					@Override
					public Dimension getSize() {
						return defaultSize;
					}
				}
		};
	}

	@Override
	public void drawLabel(int xPos, int yPos, int deltaY) {
		// The inherited drawing runs first, and the selection text is then drawn on top of it.
		super.drawLabel(xPos, yPos, deltaY);

		// Three cases. With no selection the text is emptyText. With MenuEntry.BLANK selected it
		// is one FrameHeader.xorChars result followed by another. Otherwise it is that result
		// followed by the selection's own label. getSelected is called up to three times here, so
		// it is expected to return the same value each time.
		String selectedText = getSelected() == null ? emptyText : (FrameHeader.xorChars("") + (getSelected() == MenuEntry.BLANK ? FrameHeader.xorChars("") : getSelected().getLabel()));
		// The text is drawn at a fixed x of 28 and at 21 + deltaY, so xPos and yPos move only the
		// inherited drawing. The skin's alternate theme picks the third and fourth drawText
		// arguments, 128 and -1, over 7833753 and 0.
		Game.getInstance().font.drawText(FrameHeader.xorChars("") + selectedText, 28, 21 + deltaY, Game.skin.isAlternateTheme() ? 128 : 7833753, Game.skin.isAlternateTheme() ? -1 : 0, false);
	}

	/**
	 * Selects the top level entry bound to the given key code.
	 *
	 * @param key the key code
	 * @return whether the key code selected an entry
	 */
	public static boolean handleKey(int key) {
		// Each matched case selects one header and returns true. Three key codes map to each of
		// the first seven positions, and none maps to position 7. Any other code returns false
		// without touching the hover state, the selection or Game.activeMenu.
		switch (key) {

		case 1164:
		case 13035:
		case 30064: {
			// Worked example: a key of 13035 lands here, selectEntry(0) selects the first header
			// and makes the menu bar active, and the method returns true.
			selectEntry(0);
			return true;
		}

		case 1167:
		case 13045:
		case 30083: {
			selectEntry(1);
			return true;
		}

		case 1170:
		case 13053:
		case 30106: {
			// The case groups are ordered by key code, not by entry index, so position 3 comes
			// before 6, and 6 before 2.
			selectEntry(3);
			return true;
		}

		case 1174:
		case 13061:
		case 30138:
			// This case has no braces, unlike its neighbours, but it behaves the same: the return
			// ends the method before the next case.
			selectEntry(6);
			return true;

		case 1540:
		case 13069:
		case 30162: {
			selectEntry(2);
			return true;
		}

		case 1541:
		case 13079:
		case 30226: {
			selectEntry(5);
			return true;
		}

		case 7455:
		case 13087:
		case 30250:
			selectEntry(4);
			return true;
		}

		// Reached only for unmatched codes, so callers can pass the key on to other handlers.
		return false;
	}

	@Override
	public TagText[] getEntries() {
		// Returns the shared static array itself, not a copy. Writing into it would change what
		// handleKey and selectEntry select.
		return entries;
	}

	/**
	 * Invoked to select the top level menu entry for the specified index.
	 * An index outside the entries, such as -1, clears the selection.
	 * 
	 * @param row the index of the entry to select
	 */
	public static void selectEntry(int row) {
		// Any hovered button is cleared first, and a redraw is requested only when one was
		// actually set, so selecting again with nothing hovered leaves redrawPending untouched.
		if (Game.getInstance().hoverButton != -1) {
			Game.getInstance().hoverButton = -1;
			Game.getInstance().redrawPending = true;
		}
		// entries holds eight headers, so valid rows are 0 to 7. For example, selectEntry(8) or
		// selectEntry(-1) clears the selection, while selectEntry(7) picks the last header.
		if (row < 0 || row >= entries.length) {
			instance.setSelected(null);
			// The menu bar becomes Game.activeMenu even when the selection is cleared.
			Game.activeMenu = instance;
		} else {
			// Stores the header object itself. drawLabel later reads it back through getSelected
			// to append its label.
			instance.setSelected(entries[row]);
			Game.activeMenu = instance;
		}
	}
}

/*
 * Reads one component element, and through parseChildren its nested component elements, into a
 * tree of these objects, then writes that tree as a binary record with writeTo. The constructor
 * hands each attribute to the base class first. It records IDs in fields, marks their presence as
 * bits in flag slot 1, stores parsed action flags in slot 2, and validates subtype and required
 * IDs once the element and its children are read. writeTo uses the same slot 1 bits to decide
 * which optional values to emit. parseType and parseSubType translate names into numeric codes
 * through the parallel tables.
 */
package com.nornetor.b.ak.a.xml;

import com.nornetor.array.ArrayUtils;
import com.nornetor.array.ObjectArray;
import com.nornetor.flags.FlagTable;
import com.nornetor.flags.FlagUtil;
import com.nornetor.world.entity.SelectionGroup;
import com.nornetor.tags.TagUtil;
import com.nornetor.b.text.StringUtil;
import com.nornetor.ui.screen.ModeBase;
import com.nornetor.xml.XmlDataObject;

import java.io.DataOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** XML wrapper class for a screen component, which can be a leaf or a container
 *  of further components, and which may carry action flags, a target, text
 *  parameters and conditions. */
public class ComponentXmlData
  extends XmlDataObject
{

  /**
   * TYPE_NAMES and TYPE_IDS are matched by index, so both must keep the same order and length; for
   * example listItem sits at index 4 and maps to 512, and parentDecides maps to -1.
   */
  private final static String[] TYPE_NAMES = new String[]{
    "parentDecides", "list", "form", "canvas",
    "listItem", "imageItem", "stringItem", "command"};

  private final static int[] TYPE_IDS = new int[]{
    -1, 506, 505, 504,
    512, 113, 112,
    508};

  private final static String[] KEYWORDS;

  static
  {
    // KEYWORDS pairs by index with KEYWORD_VALUES, fourteen entries each; help at index 9 gives 8,
    // and ok at index 11 gives 7.
    KEYWORDS = new String[] {
      "auto", "2d", "3d", "implicit", "exclusive", "multiple", "back",
      "cancel", "exit", "help", "item", "ok", "screen", "stop"};
  }

  private final static int[] KEYWORD_VALUES
    = new int[] {-3, 0, 1, 0,
                 1, 2, 0, 1, 2, 8,
                 9, 7, 10, 3};

  /**
   * Names and values are matched by index both in the actionFlags attribute parsing and in the
   * flag table bound to slot 2; custom uses the sign bit.
   */
  private final static String[] ACTION_FLAG_NAMES =
    new String[]{"pop_screen_stack", "jump_screen", "keep_current_screen_on_stack",
                 "select_focus_holder", "get_settings_from_ui", "set_settings_to_ui",
                 "custom"};

  private final static int[] ACTION_FLAG_VALUES =
    new int[]{
      4, 1,
      2, 16,
      32, 64,
      Integer.MIN_VALUE};

  private final static FlagTable ACTION_FLAGS =
    new FlagTable("actionFlags", ACTION_FLAG_NAMES, ACTION_FLAG_VALUES);

  private ComponentXmlData parent;

  /**
   * Nested components in document order, or null when the element has none; writeTo counts null as
   * zero.
   */
  private ComponentXmlData[] children;

  // 589505315 marks an unset ID
  private int titleId = 589505315;
  private int textId = 589505315;
  private int imageId = 589505315;
  private int targetId = 589505315;  // only written when the action flags need a target
  private int[] textParamIds = null;
  private int[] conditionIds = null;

  /**
   * The parser must stand on a component start tag and is left on its matching end tag. Slot 1
   * bits set here: 2 addition, 4 title, 8 text, 16 image, 32 text parameters, 64 conditions, 1
   * displayable.
   */
  public ComponentXmlData(XmlPullParser parser, ComponentXmlData parent)
    throws IOException, XmlPullParserException
  {
    ensureSize(3);
    setAttributeDef(2, ACTION_FLAGS);
    this.parent = parent;
    final int n = parser.getAttributeCount();
    ObjectArray dataParams = null;
    ObjectArray conditions = null;

    for (int i = 0; i < n; ++i)
    {
      String key = parser.getAttributeName(i);
      String value = parser.getAttributeValue(i);

      // Attributes known to the base class are consumed first; any key that neither it nor this
      // chain recognizes raises an IllegalArgumentException naming the key.
      if (readAttribute(key, value))
      {
        // nothing else to do
      }
      else if (key.equals("addition"))
      {
        // Bit 2 is set only when the value parses true; an addition skips the subtype checks and
        // writes no body in writeTo.
        if (parseBoolean(value))
        {
          setBits(1, 2);
        }
      }
      else if (key.equals("titleID"))
      {
        titleId = parseId(value);
        setBits(1, 4);
      }
      else if (key.equals("textID"))
      {
        textId = parseId(value);
        setBits(1, 8);
      }
      else if (key.equals("imageID"))
      {
        imageId = parseId(value);
        setBits(1, 16);
      }
      else if (key.equals("targetID"))
      {
        // targetID sets no presence bit, because whether it is written depends on the action flags
        // instead.
        targetId = parseId(value);
      }
      else if (key.equals("actionFlags"))
      {
        int value2 = FlagUtil.parseFlags(value, ',',
          ACTION_FLAG_NAMES, ACTION_FLAG_VALUES);
        setBits(2, value2);
      }
      else if (key.equals("condition"))
      {
        // Each condition adds one ID in order; the first one creates the list and sets bit 64.
        int id = parseId(value);

        if (conditions == null)
        {
          conditions = new ObjectArray(2, 2);
          this.setBits(1, 64);
        }

        conditions.add(new Integer(id));
      }
      else if (key.equals("displayable"))
      {
        // A displayable must be a root component, that is, one parsed with a null parent.
        if (parseBoolean(value) && this.parent != null)
        {
          throw new IllegalArgumentException(
            "LCDUIComponentXmlData(): Only root-level components can be displayables!");
        }
        setBits(1, 1);
      }
      else if (key.compareTo("textParamID") == 0)
      {
        int nextId = parseId(value);

        if (dataParams == null)
        {
          dataParams = new ObjectArray(5, 5);
          this.setBits(1, 32);
        }

        dataParams.add(new Integer(nextId));
      }
      else
      {
        throw new IllegalArgumentException(
          "LCDUIComponentXmlData(): Invalid attribute in XML: " + key);
      }
    }

    // Nested components follow the attributes: for an outer component holding one inner component,
    // the inner parse stops at its own end tag, parseChildren then meets the outer end tag and
    // returns, and the require below confirms it.
    if (parser.nextTag() == XmlPullParser.START_TAG)
    {
      children =
        parseChildren(parser, this);
    }

    parser.require(XmlPullParser.END_TAG, null, "component");

    final int type, subtype;
    type = getRow();
    subtype = getColumn();

    // Subtype checks by type code: 504 needs an idle mode, 506 a basic selection kind and 508 a
    // valid command subtype; additions skip all three.
    switch (type)
    {
      case 504:
        if (!hasAllBits(1, 2) &&
          (!ModeBase.isIdle(subtype)))
        {
          throw new IllegalArgumentException(
            "LCDUIComponentXmlData(): Illegal subtype for CanvasJMES: " + subtype);
        }
        break;

      case 506:
        if (!hasAllBits(1, 2) &&
          (!SelectionGroup.isBasicKind(subtype)))
        {
          throw new IllegalArgumentException(
            "LCDUIComponentXmlData(): Illegal subtype for ListJMES or" +
            " ChoiceGroupJMES: " + subtype);
        }
        break;

      case 508:
        if (!hasAllBits(1, 2))
        {
          if (!isValidSubtype(subtype))
          {
            throw new IllegalArgumentException(
              "LCDUIComponentXmlData(): Illegal subtype for CommandJMES: " + subtype);
          }
        }  // if not an addition
        break;
    } // switch

    // Mask 5 covers pop_screen_stack (4) and jump_screen (1), the flags that require targetID.
    if (this.hasAnyBits(2, 5))
    {
      if (targetId == 589505315)
      {
        throw new IllegalArgumentException(
          "LCDUIComponentXmlData(): Action flags specify a target, but no" +
          " target ID provided for component" +
          TagUtil.unpackString(getTag()));
      }
    }

    // Text parameters are rejected unless textID was also given; the list becomes an int array
    // only after this check.
    if (dataParams != null)
    {
      if (this.textId == 589505315)
      {
        throw new IllegalArgumentException(
          "LCDUIComponentXmlData(): Text parameter ID(s) present, but no" +
          " text ID!" + TagUtil.unpackString(getTag()));
      }

      this.textParamIds = ArrayUtils.toIntArray(dataParams);
    } // if dataParams

    if (conditions != null)
    {
      conditionIds = ArrayUtils.toIntArray(conditions);
    } // if conditions
  }

  /**
   * Reads consecutive component elements up to the next end tag and returns them in order, or null
   * when there are none. With a null parent the parser has not yet reached the first child, so
   * nextTag is called first; with a parent the caller already stands on the child's start tag.
   * Each child's label is its index in the list, 0 for the first.
   */
  public static ComponentXmlData[] parseChildren(XmlPullParser parser,
                                                 ComponentXmlData parent)
    throws IOException, XmlPullParserException
  {
    final ObjectArray list = new ObjectArray(20, 20);
    ComponentXmlData[] result;
    ComponentXmlData item;
    int event = (parent == null) ? parser.nextTag() : XmlPullParser.START_TAG;

    while (event != XmlPullParser.END_TAG)
    {
      parser.require(XmlPullParser.START_TAG, null, "component");
      item = new ComponentXmlData(parser, parent);
      // onChildAdded sees the list before this child joins it.
      item.onChildAdded(list);
      item.setLabel(list.getSize());
      list.add(item);
      parser.require(XmlPullParser.END_TAG, null, "component");
      event = parser.nextTag();
    } // while

    int n = list.getSize();

    if (n > 0)
    {
      result = new ComponentXmlData[n];
      list.copyTo(result);
    }
    else
    {
      result = null;
    }

    return result;
  }

  /** Tells whether the given ID is a legal command subtype. */
  public static boolean isValidSubtype(int subtype)
  {
    final boolean result;

    switch (subtype)
    {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 7:
      case 8:
      case 9:
      case 10:
        result = true;
        break;

      default:
        result = false;
    }
    return result;
  }

  /**
   * Writes the tag and flag slot 1. For non-additions it then writes the type and subtype, the IDs
   * whose bits are set, the text parameter count and IDs, the action flags, the target when mask 5
   * applies, and the condition count and IDs. Last come the child count and each child,
   * depth-first. Example: a non-addition with only a title ID and no children takes 4+4+4+4+4+4+1
   * = 25 bytes, and an addition with no children takes 9.
   */
  public void writeTo(DataOutputStream dos)
    throws IOException
  {
    final int n, flag;

    dos.writeInt(this.getTag());
    dos.writeInt(getFlagAt(1));

    // Additions carry only the tag, the flags and the children
    if (!hasAllBits(1, 2))
    {
      dos.writeInt(this.getRow());
      dos.writeInt(this.getColumn());

      if (hasAllBits(1, 4))
      {
        dos.writeInt(titleId);
      } // if title ID

      if (hasAllBits(1, 8))
      {
        dos.writeInt(textId);
      } // if text ID

      if (hasAllBits(1, 16))
      {
        dos.writeInt(imageId);
      } // if image ID

      if (textParamIds != null)
      {
        // writeByte keeps only the low eight bits of the count, so longer lists cannot be read
        // back intact.
        dos.writeByte(textParamIds.length);

        for (int i = 0; i < textParamIds.length; ++i)
        {
          dos.writeInt(textParamIds[i]);
        } // for item in data params
      } // if there are data parameter IDs

      flag = getFlagAt(2);
      dos.writeInt(flag);

      if (this.hasAnyBits(2, 5))
      {
        dos.writeInt(targetId);
      } // if the action flags need a target

      if (conditionIds != null)
      {
        dos.writeByte(conditionIds.length);

        for (int i = 0; i < conditionIds.length; ++i)
        {
          dos.writeInt(conditionIds[i]);
        } // for each condition
      } // if there are condition IDs
    } // if not an addition

    // Does the dependent node have children?
    n = (children == null) ? 0 : children.length;
    dos.writeByte(n);

    if (children != null)
    {
      for (int i = 0; i < n; ++i)
      {
        children[i].writeTo(dos);
      } // for item in children
    } // if children
  } // writeTo

  @Override
  public int parseType(String typeName)
  {
    // A name missing from the table falls back to the base class parser.
    int index = StringUtil.indexOf(TYPE_NAMES, typeName);
    return (index == -1) ? super.parseType(typeName) : TYPE_IDS[index];
  } // parseType

  @Override
  public int parseSubType(String keyword)
  {
    int index = StringUtil.indexOf(KEYWORDS, keyword);
    return (index == -1) ? super.parseSubType(keyword) : KEYWORD_VALUES[index];
  } // parseSubType

}

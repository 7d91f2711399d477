/*
 * Reads image regions from XML into objects holding an image and a rectangle, either one region
 * per tag or a grid of equal cells cut from an image by a block tag. createFromXml walks the
 * children of the regions element, gives each region a numeric label equal to its position in the
 * result, and rejects duplicate names from blocks. packRegions flattens the parsed regions into
 * one int array of five values each.
 */
package com.nornetor.sprite.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.array.ObjectArray;
import com.nornetor.tags.NameIndex;
import com.nornetor.xml.XmlDataObject;

public class XmlDataImageRegion extends XmlDataObject {
	private int		 	posX;
	private int		 	posY;
	private int		 	sizeX;
	private int		 	sizeY;
	private ImageFile 	image;

	public XmlDataImageRegion() {
	}

	public XmlDataImageRegion(XmlPullParser parser, ImageFile[] images) throws IOException {
		int n = parser.getAttributeCount();
		for (int i = 0; i < n; ++i) {
			String attribute = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);

			// Attributes understood by the base class are consumed first; any other attribute not
			// listed here is rejected.
			if (readAttribute(attribute, value)) {
				continue;
			} else if (attribute.compareTo("imgLabel") == 0) {
				// An unknown image label is reported as an IOException, and a malformed number
				// throws NumberFormatException from parseInt.
				int imageIndex = NameIndex.indexOfNamedIn(images, value);
				if (imageIndex == -1) {
					throw new IOException("createImageRegionData(): Invalid image file label - " + value);
				}
				setImage(images[imageIndex]);
			} else if (attribute.compareTo("posX") == 0) {
				setPosX(Integer.parseInt(value));
			} else if (attribute.compareTo("posY") == 0) {
				setPosY(Integer.parseInt(value));
			} else if (attribute.compareTo("sizeX") == 0) {
				setSizeX(Integer.parseInt(value));
			} else if (attribute.compareTo("sizeY") == 0) {
				setSizeY(Integer.parseInt(value));
			} else {
				throw new IllegalArgumentException("XmlDataImageRegion(): Invalid attribute in XML: " + attribute);
			}
		}
	}

	public static int[] packRegions(XmlDataImageRegion regions[]) {
		int		n				= regions.length;
		// Two header values, then five ints per region: for 2 regions the array has 12 entries,
		// with the count at [0], -1 at [1], and the first region's image label, posX, posY, sizeX
		// and sizeY at [2..6].
		int		vectorLength	= (n * 5) + 2;
		int[]	vector			= new int[vectorLength];

		vector[1] = -1;
		vector[0] = n;
		int	vectorIndex	= 2;

		for (int index = 0; index < n; ++index) {
			XmlDataImageRegion region = regions[index];
			vector[vectorIndex + 0] = region.getImage().getLabel();
			vector[vectorIndex + 1] = region.getPosX();
			vector[vectorIndex + 2] = region.getPosY();
			vector[vectorIndex + 3] = region.getSizeX();
			vector[vectorIndex + 4] = region.getSizeY();
			vectorIndex += 5;
		}

		return vector;
	}

	public static XmlDataImageRegion[] createFromXml(XmlPullParser parser, ImageFile[] images) throws IOException, XmlPullParserException {

		ObjectArray list = new ObjectArray(32, 32);  // The final list of XmlDataImageRegion
		XmlDataImageRegion[] result = null;

		// Skips forward to the first start tag, which must be regions.
		while (parser.nextTag() != XmlPullParser.START_TAG) {
		}
		parser.require(XmlPullParser.START_TAG, null, "regions");

		while ((parser.nextTag()) != XmlPullParser.END_TAG) {
			String tag = parser.getName();
			if (tag.compareTo("region_block") == 0) {
				XmlDataImageRegion blockRegions[] = createBlockFromXml(parser, images);
				int n = blockRegions.length;
				for (int i = 0; i < n; ++i) {
					XmlDataImageRegion xmlRegion = blockRegions[i];
					String name = xmlRegion.getName();
					// Block regions are checked against names already collected, so a block may
					// not reuse a name from an earlier region or block.
					if (NameIndex.indexOfName(list, name) != -1) {
						throw new IllegalArgumentException("XmlDataImageRegion.createFromXml(): Duplicate label error: " + name);
					}
					// The numeric label is the region's index in the final array, set just before
					// adding it.
					xmlRegion.setLabel(list.getSize());
					list.add(xmlRegion);
				}
			} else if (tag.compareTo("region") == 0) {
				XmlDataImageRegion xmlRegion = new XmlDataImageRegion(parser, images);
				xmlRegion.onChildAdded(list);
				xmlRegion.setLabel(list.getSize());
				list.add(xmlRegion);
			} else {
				throw new IllegalArgumentException("XmlDataImageRegion.loadImageRegionData(): Unknown tag: " + tag);
			}
			// Each child must be empty: the next tag after it has to be its own end tag, or
			// require throws.
			parser.nextTag();
			parser.require(XmlPullParser.END_TAG, null, tag);
		}

		int n = list.getSize();
		// With no child regions the method returns null, not an empty array.
		if (n > 0) {
			result = new XmlDataImageRegion[n];
			list.copyTo(result);
		}
		return result;
	}


	private static XmlDataImageRegion[] createBlockFromXml(XmlPullParser parser, ImageFile[] images) throws IOException {

		ImageFile image 	= null;
		String prefix		= null;
		int numX			= 0;	// number of regions horizontally
		int numY			= 0;	// number of regions vertically
		int	blockCount	= 0;

		int n = parser.getAttributeCount();
		for (int i = 0; i < n; ++i) {
			String attribute = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);

			if (attribute.compareTo("labelStart") == 0) {
				prefix = value;
			} else if (attribute.compareTo("imgLabel") == 0) {
				int imageIndex = NameIndex.indexOfNamedIn(images, value);
				if (imageIndex == -1) {
					throw new IOException("createImageRegionDataBlock: Invalid image file label - " + value);
				}
				image = images[imageIndex];
			} else if (attribute.compareTo("nRegsX") == 0) {
				numX = Integer.parseInt(value);
			} else if (attribute.compareTo("nRegsY") == 0) {
				numY = Integer.parseInt(value);
			} else {
				throw new IllegalArgumentException("XmlDataImageRegion.createBlockFromXml(): Invalid attribute in XML: " + attribute);
			}
		}

		// imgLabel, nRegsX and nRegsY must all be given; a missing image throws
		// NullPointerException below, and a zero count throws ArithmeticException on division.
		XmlDataImageRegion[]	regions	= new XmlDataImageRegion[numX * numY];

		String	labelTemplate	= XmlDataObject.stripDigitSuffix(prefix);	// Like: "label"
		int index = XmlDataObject.parseIndex(prefix, labelTemplate);
	
		// Integer division truncates: a 128x64 image with 4 by 2 regions gives 32x32 cells, while
		// a width of 100 split 3 ways gives 33 and leaves the last column uncovered.
		int	width	= image.getWidth() 	/ numX;
		int	height	= image.getHeight()	/ numY;
		for (int j = 0; j < numY; ++j) {
			// Cells are filled row by row, so region k sits at column k % numX and row k / numX.
			for (int i = 0; i < numX; ++i) {
				XmlDataImageRegion region = new XmlDataImageRegion();
				regions[blockCount] = region;
	
				region.setImage(image);
				// Labels count up from the index parsed from labelStart, so a start index of 3
				// gives cells labelled with 3, 4, 5 and so on after the template.
				region.setLabel(labelTemplate + (blockCount + index));
				region.setPosX(width * i);
				region.setPosY(height * j);
				region.setSizeX(width);
				region.setSizeY(height);
				++blockCount;
			}
		}
		return regions;
	}

	public void setImage(ImageFile value) {
		image = value;
	}

	public void setPosX(int value) {
		posX = value;
	}

	public ImageFile getImage() {
		return image;
	}

	public void setPosY(int value) {
		posY = value;
	}

	public void setSizeX(int value) {
		sizeX = value;
	}

	public int getPosX() {
		return posX;
	}

	public void setSizeY(int value) {
		sizeY = value;
	}

	public int getPosY() {
		return posY;
	}

	public int getSizeX() {
		return sizeX;
	}

	public int getSizeY() {
		return sizeY;
	}
}

/*
 * Holds an image's version, image-info block and shape collection, and converts them to and from
 * one text form. In that form the parts appear in the order version, info, shapes, joined by ";".
 * Writing needs a shapes collection that reports itself valid; otherwise the result is null.
 * Reading clears all three and rebuilds whichever parts it recognises. split cuts a horizontal
 * band out of the sign and keeps copies of the shapes anchored inside it, moved to band-relative
 * rows.
 */
package eb.image.sign;

import java.util.List;

public class ImageSign implements SignSerialize
{
	private Version version;
	private ImageInfo info;
	private Shapes shapes;
	
	public ImageSign()
	{
		
	}
	
	public void setVersion(int source , int ver)
	{
		version = new Version();
		version.setSource(source);
		version.setVer(ver);
	}
	
	public void setInfo(int startX , int startY , int endX , int endY)
	{
		info = new ImageInfo();
		info.addImage(startX , startY , endX , endY);
	}
	public void setInfo(ImageInfo info)
	{
		this.info = info;
	}
	
	public ImageInfo getInfo()
	{
		return this.info;
	}
	public void addShape(Shape shape)
	{
		if(shapes == null)
		{
			shapes = new Shapes();
		}
		shapes.addShape(shape);
	}
	
	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public Shapes getShapes() {
		return shapes;
	}

	public void setShapes(Shapes shapes) {
		this.shapes = shapes;
	}

	@Override
	public String toSignString() {
		if((shapes == null) || !shapes.isValidate())
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean has = false;
		if(version != null)
		{		
			has = true;
			sb.append(version.toSignString());			
		}
		if(info != null)
		{
			if(has)
			{
				sb.append(";");
			}
			sb.append(info.toSignString());
			has = true;
		}
		if(shapes != null)
		{
			if(has)
			{
				sb.append(";");
			}
			sb.append(shapes.toSignString());
		}
		return sb.toString();
	}

	@Override
	public void initFromString(String str) {
		this.version =  null;
		this.info = null;
		this.shapes = null;
		if(str == null)
		{
			return;
		}				
		// Splitting on "};" strips the closing brace from every piece except the last, so the
		// brace is put back below: "a};b}" gives "a}" and "b}".
		String split = "[}][;]";	
		String[] ss = str.split(split);
		for(String s : ss)
		{
			if(!s.endsWith("}"))
			{
				s += "}";
			}
			// Each piece goes to the first kind whose test accepts it; unrecognised pieces are
			// ignored, and a later piece of a kind replaces an earlier one.
			if(Version.isVersion(s))
			{
				version = new Version();
				version.initFromString(s);
			}
			else if(ImageInfo.isImageInfo(s))
			{
				info = new ImageInfo();
				info.initFromString(s);
			}
			else if(Shapes.isShapes(s))
			{
				shapes = new Shapes();
				shapes.initFromString(s);
			}
		}
	}
		
	public ImageSign split(int startH , int endH)
	{
		ImageSign sign = new ImageSign();	
		sign.setVersion(this.version);
		if(this.shapes != null)
		{
			List<Shape> vShape = this.shapes.getvShape();
			if((vShape == null) || vShape.isEmpty())
			{
				return sign;
			}			
			Shapes ss = new Shapes();			
			for(Shape s : vShape)
			{
				 Point p = s.getPoint();
				 // Rows are inclusive and a shape without an anchor is dropped; only the clone is
				 // shifted, so startH 100 and anchor y 150 give y 50 in the copy and leave the
				 // original at 150.
				 if((p == null) || (p.getY() < startH) || (p.getY() > endH))
				 {
					 continue;
				 }
				 Shape s2 = (Shape)s.clone();
				 s2.split(0 , startH);
				 ss.addShape(s2);
			}
			if((ss.getvShape() != null) && !ss.getvShape().isEmpty())
			{
				sign.setShapes(ss);
			}						
		}		
		
		return sign;
	}	
	
	/**
	 * Each channel becomes two uppercase hex digits, so (255, 8, 0) gives "FF0800"; values outside
	 * 0 to 255 give a different number of digits.
	 */
	public static String toColor(int r , int g , int b)
	{
		return toHexString(r) + toHexString(g) + toHexString(b);
	}
	
	private static String toHexString(int i)
	{
		String s = Integer.toHexString(i);
		if(s.length() < 2)
		{
			s = "0" + s;
		}			
		return s.toUpperCase();	
	}
}

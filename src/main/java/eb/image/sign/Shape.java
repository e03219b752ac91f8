/*
 * Represents one drawn mark: a numeric type code from the constants below, an optional line style
 * and an anchor point. It is serialised as comma-joined parts such as "t{3},f{10,20}", followed by
 * an optional subclass part. Subclasses supply that part through specToSignStr and
 * specInitFromString, and reading sends every part that is not a type, anchor or style to
 * specInitFromString. split and merge move the anchor by an offset in opposite directions.
 */
package eb.image.sign;

public class Shape implements SignSerialize , SignSplit , Cloneable
{
	public static final int TUYA = 0;
	public static final int GOU = 1;
	public static final int CHA = 2;
	public static final int CBZ = 3;
	public static final int CFX = 4;
	public static final int ZFX = 5;
	public static final int SJX = 6;
	public static final int TX = 7;
	public static final int YX = 8;
	public static final int TYX = 9;
	public static final int WORD = 10;
	
	
	private int ty;
	
	private LineStyle style;
	
	private Point point;
	
	/**
	 * Only the anchor decides validity; without it toSignString returns null.
	 */
	public boolean isValidate()
	{
		return point != null;
	}
		
	public Shape(int ty)
	{
		super();
		this.ty = ty;
	}
	public int getTy() {
		return ty;
	}
	public void setTy(int ty) {
		this.ty = ty;
	}
	
	
	public LineStyle getStyle() {
		return style;
	}
	public void setStyle(LineStyle style) {
		this.style = style;
	}
	
	public void setPoint(Point p)
	{
		this.point = p;
	}
	public void setPoint(int x , int y)
	{
		setPoint(new Point(x , y));
	}
	public Point getPoint()
	{
		return this.point;
	}
	
	public String toSignString()
	{	
		if(!isValidate())
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(16);
		sb.append("t{").append(getTy()).append("}");
		LineStyle style = getStyle();
		if(style != null)
		{
			sb.append(",").append(style.toSignString());
		}	
		if(point != null)
		{
			sb.append(",").append("f{").append(point.x).append(",").append(point.y).append("}");
		}
		
		// The base class returns null here, so a plain shape's text ends after the anchor.
		String specStr = specToSignStr();
		if(specStr != null)
		{
			sb.append(",").append(specToSignStr());
		}
		return sb.toString();
	}
	
	public void initFromString(String str)
	{
		if(str == null)
		{
			return;
		}
		// Splitting on "}," drops each part's closing brace except the last one's, which the loop
		// restores: "t{3},f{10,20}" gives "t{3}" and "f{10,20}".
		String[] ss = str.split("[}][,]");
		for(String s : ss)
		{
			if(!s.endsWith("}"))
			{
				s += "}";
			}
			if(isTy(s))
			{
				// Strips "t{" and "}"; non-numeric text throws NumberFormatException.
				setTy(Integer.parseInt(s.substring(2 , s.length() - 1)));
			}
			else if(isFirstPoint(s))
			{
				Point p = new Point();
				// For "f{10,20}" the comma is at index 4, so x is "10" and y is "20".
				int idx = s.indexOf(",");
				p.x = Integer.parseInt(s.substring(2 , idx));
				p.y = Integer.parseInt(s.substring(idx + 1 , s.length() - 1));
				setPoint(p);
			}
			else if(LineStyle.isLineStyle(s))
			{
				LineStyle style = new LineStyle();
				style.initFromString(s);
				setStyle(style);
			}
			else
			{
				specInitFromString(s);
			}
		}
	}
	private static boolean isTy(String str)
	{
		return str.startsWith("t{");
	}
	private static boolean isFirstPoint(String str)
	{
		return str.startsWith("f{");
	}

	/**
	 * Searches anywhere in the text for the first "t{"; with none it returns TUYA, and with no
	 * later "}" the substring call throws.
	 */
	public static int getType(String str)
	{
		int idx1 = str.indexOf("t{");
		if(idx1 >= 0)
		{
			int idx2 = str.indexOf("}" , idx1);
			return Integer.parseInt(str.substring(idx1 + 2 , idx2));
		}
		return TUYA;
	}
	
	public String specToSignStr()
	{
		return null;
	}
	public void specInitFromString(String str)
	{
		
	}

	@Override
	public void split(int x, int y) {
		if((x == 0) && (y == 0))
		{
			return;
		}
		if(point != null)
		{
			point.x -= x;			
			point.y -= y;			
		}
	}

	@Override
	public void merge(int x, int y) {
		if((x == 0) && (y == 0))
		{
			return;
		}
		if(point != null)
		{
			point.x += x;			
			point.y += y;			
		}
		
	}
	@Override
	public Object clone()
	{
		// The copy gets its own point, so moving it leaves the original; the style is shared. The
		// catch cannot fire because the class implements Cloneable; if it did, this same instance
		// would be returned.
		Object o = this;
		try
		{
			o = super.clone();
			((Shape)o).point = (point == null) ? null : new Point(point.x , point.y);
		}
		catch(CloneNotSupportedException e)
		{
			
		}
		return o;
	}
}

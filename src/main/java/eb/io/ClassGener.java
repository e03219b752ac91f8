/*
 * Generates Java source text for a class or interface and can save it to disk. The inputs are a
 * package, a name, an optional superclass and interface, a list of fields and pre-written method
 * text. Callers configure the generator and add fields and methods first. genClass then writes, in
 * order, the package line, imports, a header comment, the declaration, private fields, a setter
 * and getter per field unless disabled, and the methods. saveToSourceDir turns the package and
 * class name into a path under a source directory, and saveToFile encodes and writes the text,
 * creating missing directories.
 */
package eb.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ClassGener
{
	private static final String SINGLE_SPACE = " ";
	/**
	 * Both line constants are CRLF, so a blank row written after a line end gives an empty line.
	 */
	private static final String BLANK="\r\n";
	private static final String RETURN = "\r\n";
	/**
	 * One indentation level; genSpace repeats it.
	 */
	private static final String SPACE = "    ";
	
	private boolean isInterface;
	private String className;
	private String packName;
	private String baseClassName;
	private String interfaceName;
	private String note;
	private boolean isGenGetSetMethod;
	
	/**
	 * Qualified type names gathered by addField, written out as imports.
	 */
	private List vImport;
	
	/**
	 * Each entry is a String[] of {short type, field name}.
	 */
	private List vField;
	
	/**
	 * Method source text, inserted verbatim with no indentation added.
	 */
	private List vMethod;	
	
	public ClassGener(boolean isInterface , String className , String packName)
	{
		this.isInterface = isInterface;
		this.className = className;
		this.packName = packName;	
		vImport = new ArrayList();
		vField = new ArrayList();
		vMethod = new ArrayList();
		this.isGenGetSetMethod = true;
	}
	
	public ClassGener(String className , String packName)
	{
		this(false,className,packName);
	}
	
	public void setGenGetSetMethod(boolean isGenGetSetMethod)
	{
		this.isGenGetSetMethod = isGenGetSetMethod;
	}

	public void setBaseClassName(String baseClassName)
	{
		this.baseClassName = baseClassName;
	}

	public void setBaseClassName(Class cls)
	{
		setBaseClassName(cls.getName());
	}

	public void setInterfaceName(String interfaceName)
	{
		this.interfaceName = interfaceName;
	}

	public void setInterfaceName(Class cls)
	{
		setInterfaceName(cls.getName());
	}
	
	public String genReturn()
	{
		return RETURN;
	}
	
	public String genBlankRow()
	{
		return BLANK;
	}

	public String genSpace(int num)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < num; i++)
		{
			sb.append(SPACE);
		}
		return sb.toString();
	}

	public String genClass()
	{
		// Used as a set, so a type added by several fields is imported once.
		Map htImport = new HashMap();
		StringBuffer sb = new StringBuffer();		
		sb.append("package ").append(packName).append(";").append(genReturn());
		sb.append(genBlankRow());		
		if (vImport != null)
		{
			Iterator iter = vImport.iterator();
			while (iter.hasNext())
			{
				String impl = (String) iter.next();
				if (!htImport.containsKey(impl))
				{
					htImport.put(impl, "");
					sb.append("import ").append(impl).append(";").append(genReturn());
				}
			}
		}
		// The declaration writes the base and interface names exactly as given, so these imports
		// only matter for short names; each is skipped when a field already imported the same
		// name.
		if (baseClassName != null)
		{
			if (!htImport.containsKey(baseClassName))
			{
				sb.append("import ").append(baseClassName).append(";").append(genReturn());
			}
			else
			{
				htImport.put(baseClassName, "");
			}
		}
		if (interfaceName != null)
		{
			if (!htImport.containsKey(interfaceName))
			{
				sb.append("import ").append(interfaceName).append(";").append(genReturn());
			}
			else
			{
				htImport.put(interfaceName, "");
			}
		}
		sb.append(genReturn());		
		if(note == null)
		{
			// The generated note records the creation time and is stored in the field, so later
			// calls reuse the first timestamp.
			note = "自动生成，生成时间:" + new Date(System.currentTimeMillis());
		}
		sb.append("/**").append(genReturn());
		sb.append(" *").append(note).append(genReturn());
		sb.append("*/").append(genReturn());
		if(isInterface)
		{
			sb.append("public interface ").append(className);
		}
		else
		{
			sb.append("public class ").append(className);
		}
		if (baseClassName != null)
		{
		 sb.append(" extends ").append(baseClassName);
		}
		if (interfaceName != null)
		{
			if(isInterface)
			{
				sb.append(" extends ").append(interfaceName);
			}
			else
			{
				sb.append(" implements ").append(interfaceName);
			}
		}		
		sb.append(" {").append(genReturn());		
		// Compared as plain text against the name passed in, so only that exact name adds
		// serialVersionUID.
		if("eb.io.Serializable".equals(baseClassName) || "eb.io.Serializable".equals(interfaceName))
		{
			sb.append(genSpace(1)).append("private static final long serialVersionUID = 1L;").append(genReturn());
		}
		if (vField != null)
		{
			Iterator iter = vField.iterator();
			while (iter.hasNext())
			{
				String[] fields = (String[]) iter.next();
				sb.append(genSpace(1)).append("private ").append(fields[0]).append(" ");
				sb.append(fields[1]).append(";").append(genReturn());
			}
		}
		sb.append(genBlankRow());
		// Accessor names capitalise the first letter: field "field1" gives setField1 and
		// getField1.
		if (isGenGetSetMethod && (vField != null))
		{
			Iterator iter = vField.iterator();
			while (iter.hasNext())
			{
				String[] fields = (String[]) iter.next();
				// setter
				sb.append(genSpace(1)).append("public void set").append(toMethodName(fields[1]));
				sb.append("(").append(fields[0]).append(" ").append(fields[1]).append(") ").append("{").append(genReturn());
				sb.append(genSpace(2)).append("this.").append(fields[1]).append(" = ");
				sb.append(fields[1]).append(";").append(genReturn());
				sb.append(genSpace(1)).append("}").append(genReturn());
				// getter
				sb.append(genSpace(1)).append("public ").append(fields[0]).append(" get").append(toMethodName(fields[1]));
				sb.append("() ").append("{").append(genReturn());
				sb.append(genSpace(2)).append("return ").append(fields[1]).append(";").append(genReturn());
				sb.append(genSpace(1)).append("}").append(genReturn());
				sb.append(genBlankRow());
			}
		}
		if (vMethod != null)
		{
			Iterator iter = vMethod.iterator();
			while (iter.hasNext())
			{
				sb.append(iter.next()).append(genBlankRow());
			}
		}
		sb.append("}");
		return sb.toString();
	}
	private String toMethodName(String field)
	{
		// An empty field name makes substring(1) throw StringIndexOutOfBoundsException.
		return field.substring(0 , 1).toUpperCase() + field.substring(1);
	}
	
    /**
     * Maps a java.sql.Types code to a Java type name: FLOAT and DOUBLE share double, VARCHAR and
     * CLOB share String, and DATE, TIME and TIMESTAMP all become java.sql.Timestamp. Any other
     * code, such as CHAR or DECIMAL, throws IllegalArgumentException.
     */
    private String typeToJavaType(int type)
    {
        String s;
        if(type == Types.SMALLINT)
        {
            s = "short";
        } else
        if(type == Types.INTEGER)
        {
            s = "int";
        } else
        if(type == Types.BIGINT)
        {
            s = "long";
        }
        else if((type == Types.FLOAT) || (type == Types.DOUBLE))
        {
            s = "double";
        } else
            if(type == Types.VARCHAR)
            {
                s = "String";
            } else
            if(type == Types.BLOB)
            {
                s = "byte[]";
            } else
            if(type == Types.CLOB)
            {
                s = "String";
            } else
            if((type == Types.DATE) || (type == Types.TIME) || (type == Types.TIMESTAMP))
            {
                s = "java.sql.Timestamp";
            } else
            if(type == Types.NUMERIC)
            {
                s = "java.math.BigDecimal";
            } else
            {
                throw new IllegalArgumentException("非法的类型:" + type);
            }
        return s;
    }
    
    public void addField(String type , String name)
    {
    	// A dot after the first character marks a qualified name: "java.sql.Timestamp" is imported
    	// and the field type becomes "Timestamp", while "byte[]" or "int" is stored unchanged.
    	int idx = type.lastIndexOf(".");
    	if(idx > 0)
    	{
    		vImport.add(type);
    		type = type.substring(idx + 1);
    	}    
    	vField.add(new String[]{type,name});
    }
    public void addField(int type , String name)
    {
    	addField(typeToJavaType(type) , name);
    }
    
    public void addMethod(String method)
    {
    	vMethod.add(method);
    }
    
    public void saveToSourceDir(String sourceDir) throws IOException
    {
    	String path = null;
    	if(packName != null)
    	{
    		// With package "eb.test" and class "MyTestClass" the file is
    		// sourceDir/eb/test/MyTestClass.java, using the platform separator.
    		path = sourceDir + File.separator + classToPath(packName + "." + className);
    	}
    	else
    	{
    		path = sourceDir + File.separator + classToPath(className);
    	}
    	saveToFile(path);    	
    }
    
    public void saveToFile(String path) throws IOException
    {
    	String source = genClass();
    	// The source is always encoded as GBK, whatever the platform default.
    	byte[] datas = source.getBytes("GBK");
    	saveToFile(path , datas);
    }
    /**
     * StringTokenizer skips empty tokens, so "a..b" maps to a/b.java just like "a.b".
     */
    public static String classToPath(String className)
    {
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(className, ".");
		while (st.hasMoreTokens())
		{
			sb.append(st.nextToken());
			if (st.hasMoreTokens())
			{
				sb.append(File.separator);
			}
		}
		sb.append(".java");
		return sb.toString();
	}
    
   
    /**
     * Writes the bytes, and on FileNotFoundException creates the parent directories and tries once
     * more; the finally block closes any stream this call opened, including on the early returns.
     */
    public static void saveToFile(String path , byte[] datas) throws IOException
    {
    	FileOutputStream fsfile = null;
    	try
    	{    		    		
    		try
    		{
    			fsfile = new FileOutputStream(path);
    			fsfile.write(datas);
    			fsfile.flush();
    			return;
    		}
    		catch(FileNotFoundException e)
    		{
    			// the parent directory may be missing: create it and retry
    			int idx = path.lastIndexOf(File.separator);
    			// A path with no separator after its first character has no parent to create, so
    			// the exception is rethrown at once.
    			if(idx > 0)
    			{   			    			
    				String dir = path.substring(0 , idx);   				
    				File dirfile = new File(dir);
    				// mkdirs returns false when the directories already exist or cannot be made,
    				// so a failure inside the recursive call cannot recurse again and rethrows the
    				// exception instead.
    				if(dirfile.mkdirs())
    				{   				
    	    			saveToFile(path , datas);
    	    			return;
    				}    				
    			}
    			throw e;    			
    		}     		
    	}
    	finally
    	{
    		if(fsfile != null)
    		{
    			try
    			{
    				fsfile.close();
    			}
    			catch(Exception e)
    			{
    				
    			}
    		}
    	}
    	
    }
    /**
     * Prints source for a sample class that implements eb.io.Serializable, so the output has
     * serialVersionUID and two int fields with accessors.
     */
    public static void main(String[] args)
    {
    	ClassGener cg = new ClassGener("MyTestClass" , "eb.test");
    	cg.setInterfaceName("eb.io.Serializable");
    	cg.addField("int", "field1");
    	cg.addField(java.sql.Types.INTEGER , "field2");
    	
    	System.out.println(cg.genClass());
    }
}

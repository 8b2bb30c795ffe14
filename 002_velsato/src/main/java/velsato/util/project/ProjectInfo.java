package velsato.util.project;

import velsato.util.description.Description;

/**
 * <code>ProjectInfo</code> contains general information for a 
 * project. 
 *
 */
public class ProjectInfo {
	/** The author's address */
    private String  authorAddress;
	/** The author's name */
    private String  authorName;
	/** The COmpany's Address */
    private String  companyAddress;
	/** The company's Name */
    private String  companyName;
	/** The copyright of this project */
    private String  copyright;
	/** Multi lingual Description */
    private Description descriptionMap;
	/** The title of the project */
    private String  title;

/**
 * Create a new instance of ProjectInfo.
 */
public ProjectInfo() {
	// The description is created here so that setDescriptionMap(String) can add to it without a
	// null check.
	super();
	descriptionMap = new Description();
}

/**
 * Create a new instance of ProjectInfo and initialize the title with title.
 * 
 * @param title the value assigned to the title field.
 */
public ProjectInfo(String title) {
	this();
	this.title = title;
}

/**
 * Compares this object with the passed one for equality.
 *
 * @param obj the object to be compared with this
 * 
 * @return boolean <code>true</code> if both objects are equal,
 * <code>false</code> else.
 */
@Override
public boolean equals(Object obj) { 
	if(obj == this) {
		return true;
	}
	
	if(obj instanceof ProjectInfo) {
		ProjectInfo pi = (ProjectInfo)obj;
	
		// Null and empty strings compare equal. This side's description must be non-null, so an
		// info with a null description equals only itself.
		if(	isEqual(title, pi.title) &&
				isEqual(authorName, pi.authorName) &&
				isEqual(authorAddress, pi.authorAddress) &&
				isEqual(companyName, pi.companyName) &&
				isEqual(companyAddress, pi.companyAddress) &&
				isEqual(copyright, pi.copyright) &&
				descriptionMap != null && (descriptionMap.equals(pi.descriptionMap) || descriptionMap == pi.descriptionMap))
					return true;
	}
		
  return false;
}

/**
 * Returns a hash code consistent with equals: null and empty strings hash alike, and the
 * description is left out.
 *
 * @return int the hash code of this object.
 */
@Override
public int hashCode() {
	int result = 17;
	for(String s : new String[] {title, authorName, authorAddress, companyName, companyAddress, copyright}) {
		result = 31 * result + (s == null ? 0 : s.hashCode());
	}
	return result;
}

/**
 * Treats null and "" as the same value: isEqual(null, "") is true, isEqual(null, null) is true,
 * and isEqual("", "a") is false.
 */
private boolean isEqual(String left, String right) {
	if(left != null && right != null) {
		return left.equals(right);
	}
	
	int leftLength = left == null ? 0 : left.length();
	int rightLength = right == null ? 0 : right.length();
	
	if(leftLength == 0 && leftLength == rightLength) {
		return true;
	}
	
	return false;
}

/**
 * Copy the fields of a given ProjectInfo to this one. Only non-empty
 * values will be copied. 
 * 
 * @param source the source to copy from.
 */
public void copyInto(ProjectInfo source) {
	// Null or empty source values never clear a field here. The description is cloned so the two
	// objects do not share one, and a null source description keeps the current one.
	String value;
	
	value = source.getTitle();
	if(value != null && value.length() > 0) {
		this.title = value;
	}
	
	value = source.getAuthorName();
	if(value != null && value.length() > 0) {
		this.authorName = value;
	}

	value = source.getAuthorAddress();
	if(value != null && value.length() > 0) {
		this.authorAddress = value;
	}

	value = source.getCompanyName();
	if(value != null && value.length() > 0) {
		this.companyName = value;
	}

	value = source.getCompanyAddress();
	if(value != null && value.length() > 0) {
		this.companyAddress = value;
	}

	value = source.getCopyright();
	if(value != null && value.length() > 0) {
		this.copyright = value;
	}
	
	Description descMap;
	descMap = source.getDescriptionMap();
	if(descMap != null) {
		this.descriptionMap = (Description)descMap.clone();
	}
}

/**
 * Determines if the ProjectInfo is empty.
 * 
 * @return boolean <code>true</code> if the ProjectInfo is empty,
 * <code>false</code> else.
 */
public boolean isEmpty() {
  // Title and description are not considered here, so an info with only a title set still counts
  // as empty.
  if((authorName != null && authorName.length() != 0) ||
	   (authorAddress != null && authorAddress.length() != 0) ||
	   (companyName != null && companyName.length() != 0) ||
	   (companyAddress != null && companyAddress.length() != 0) ||
	   (copyright != null && copyright.length() != 0)) {
	  return false;
	}
	

	return true;
}

/**
 * Get the copyright label of the project.
 * 
 * @return String the copyright label of the project.
 */
public String getCopyright() {
  return copyright;
}

/**
 * Set the copyright label of the project.
 * 
 * @param copyright the copyright label of the project.
 */
public void setCopyright(String copyright) {
  this.copyright = copyright;
}

/**
 * Set the title of the project.
 * 
 * @param title the title of the project.
 */
public void setTitle(String title) {
  this.title = title;
}

/**
 * Get the the title of the project.
 * 
 * @return String the the title of the project.
 */
public String getTitle() {
  return title;
}

/**
 * Gets the author of this project.
 * 
 * @return String the author of this project.
 */
public String getAuthorName() {
  return authorName;
}

/**
 * Sets the author of this project.
 * 
 * @param author the author of this project.
 */
public void setAuthorName(String author) {
  this.authorName = author;
}

/**
 * Gets the address of the author of this project.
 * 
 * @return String the address of the author of this project.
 */
public String getAuthorAddress() {
  return authorAddress;
}

/**
 * Sets the address of the author of this project.
 * 
 * @param string the address of the author of this project.
 */
public void setAuthorAddress(String string) {
  authorAddress = string;
}

/**
 * Gets the company address of this project.
 * 
 * @return String the company address of this project.
 */
public String getCompanyAddress() {
  return companyAddress;
}

/**
 * Sets the company address of this project.
 * 
 * @param companyAddress the company address of this project.
 */
public void setCompanyAddress(String companyAddress) {
  this.companyAddress = companyAddress;
}

/**
 * Gets the company name of this project.
 * 
 * @return String the company name of this project.
 */
public String getCompanyName() {
  return companyName;
}

/**
 * Sets the company name of this project.
 * 
 * @param companyName the company name of this project.
 */
public void setCompanyName(String companyName) {
  this.companyName = companyName;
}

/**
 * Set the DescriptionMap.
 *
 * @param descriptionMap the descriptionMap
 */
public void setDescriptionMap(Description descriptionMap) {
  this.descriptionMap = descriptionMap;
}

/**
 * Adds to the current description instead of replacing it. This needs the description to be
 * non-null, which setDescriptionMap(Description) can undo.
 */
public void setDescriptionMap(String description) {
	descriptionMap.put(null,description);
}
  
public Description getDescriptionMap() {
  return descriptionMap;
}

}

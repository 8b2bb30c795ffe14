package velsato.tools.FontEdit;

public class DefaultNode extends BaseNode {    
	private static final long serialVersionUID = 1L;
}

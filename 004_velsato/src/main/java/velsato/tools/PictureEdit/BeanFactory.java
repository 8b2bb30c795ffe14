package velsato.tools.PictureEdit;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import velsato.util.display.IProgressBar;

import org.xml.sax.Attributes;

/**
 * This class represents factory of beans.
 *
 *
 */
public final class BeanFactory
{
	/**
	 * Constructs <code>BeanFactory</code>.
	 * 
	 * @param beanClass -- class of returned bean.
	 * @param cl -- classloader.
	 * @param packageName -- name of package where class is defined.
	 * @param progress -- progress bar for updates.
	 */
	public BeanFactory(Class beanClass, ClassLoader cl, String packageName, IProgressBar progress)
	{
		this.beanClass = beanClass;
		this.loader = cl;
		this.packagePrefix = packageName;
		this.progressBar = progress;
		// Guarantees exactly one dot before the class name: "a.b" and "a.b." both become "a.b.".
		// packageName must not be null.
		if (!packagePrefix.endsWith("."))
			packagePrefix += ".";
	}
	
	/**
	 * Returned bar.
	 */
	public final IProgressBar getProgressBar() { return progressBar; }
	
	/**
	 * Creates bean from data <code>attrs</code> with specified class name <code>cn</code>.
	 * 
	 * @param cn -- class name of bean.
	 * @param attrs -- attributes set to bean.
	 * 
	 * @return created bean (<code>null</code> if cannot be created).
	 */
	public final TreeNode createBean(String cn, Attributes attrs)
	{
		Object bean = null;
		try
		{
			Class cls;
			// With a loader, the class is looked up there and initialized; without one,
			// Class.forName uses this class's own loader.
			if (loader != null)
           		cls = Class.forName(packagePrefix + cn, true, loader);
			else
           		cls = Class.forName(packagePrefix + cn);
			
           	bean = cls.newInstance();
			
           	int size = attrs.getLength();
           	for (int i = 0; i < size; i++)
           	{
           		String name = attrs.getQName(i);
           		String value = attrs.getValue(i);
           		
           		try
           		{
           			// Each attribute is tried first as a public field, then as a public setter
           			// taking a String. Attributes matching neither are ignored.
           			Field field = cls.getField(name);
           			field.set(bean, value);
           		}
           		catch (Exception e)
           		{
           			// Example: attribute "width" is applied through setWidth(String).
           			String set = "set" + name.substring(0, 1).toUpperCase() + name.substring(1); 
           			
					try
					{
						Method method = cls.getMethod(set, value.getClass());
           			
						try
						{
							method.invoke(bean, value);
						}
						catch (Exception ee)
						{
							return null;
						}
					}
					catch (SecurityException see)
					{
					}
					catch (NoSuchMethodException nme)
					{
					}
           		}
           	}
		}
		catch (ClassNotFoundException e)
		{
		}
		catch (InstantiationException e)
		{
		}
		catch (IllegalAccessException e)
		{
		}
		
		// Gives null when loading or instantiation fails, when the bean is not a TreeNode, or when
		// it is not a beanClass instance. A null beanClass accepts any TreeNode.
		boolean doCreate = (bean != null) && (bean instanceof TreeNode) && ((beanClass == null) || beanClass.isInstance(bean));
		return (doCreate) ? (TreeNode)bean : null;
	}
	
	/**
	 * Advances progress bar by the difference between <code>progress</code> and the last stored value.
	 * 
	 * @param progress -- value to set.
	 */
	public final void advanceProgress(int progress)
	{
		if (progressBar != null)
		{
			// Only the delta since the last call is applied, so other contributions to the bar are
			// kept. Example: stored 30, bar at 50, call with 45 sets the bar to 65.
			int tmp = progressBar.getProgress();
			tmp += (progress - this.progress);
			progressBar.setProgress(tmp);
		}
		// This is stored even without a bar, so later deltas stay relative to it.
		this.progress = progress;
	}

	public int progress;
	public IProgressBar progressBar;
	public Class beanClass;
	public String packagePrefix;
	public ClassLoader loader;
}

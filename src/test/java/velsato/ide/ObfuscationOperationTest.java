package velsato.ide;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The smart linker's obfuscation: classes that are not public get short names, put in the package
 * that the prefix names.
 */
public class ObfuscationOperationTest {

	static class Hidden {
	}

	@Test
	public void theSecondRunKeepsTheNamesOfTheFirst() throws Exception {
		ClassesPool pool = new ClassesPool(1);
		EntrySource classes = new EntrySource(pool, 0) {
			public String getName() {
				return "classes";
			}

			public JavaClassFile loadClass(String partialName) {
				return null;
			}

			public ResourceFile readResource(String relPath) {
				return null;
			}
		};
		JavaClassFile hidden = pool.resolver.loadFromStream(classes, "Hidden.class",
				Hidden.class.getResourceAsStream("ObfuscationOperationTest$Hidden.class"), true, true);
		classes.classesByName.put(hidden.getClassName(), hidden);
		pool.addClassPathEntry(classes);

		ObfuscationOperation obfuscation = new ObfuscationOperation(pool, "com.x");
		obfuscation.perform();
		assertEquals("com/x/a", hidden.getClassName());
		obfuscation.perform();
		assertEquals("com/x/a", hidden.getClassName());
	}
}

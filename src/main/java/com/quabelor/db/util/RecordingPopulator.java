/*
 * Command-line loader that reads Spring beans from an XML context, installs a PostgreSQL function
 * lo_md5 that hashes a large object, then walks a folder recursively and hands every .vox or .VOX
 * file to ResourceService.uploadFile. A second argument of "sync" (case-insensitive) routes to
 * synchronizeRecordings, which passes false as the last upload argument; anything else routes to
 * synchronizeNewRecordings, which passes true. Both upload methods share the static count to print
 * progress marks. The process always ends through System.exit.
 */
package com.quabelor.db.util;

import com.mitebex.apex.model.resource.ResourceSet;
import com.mitebex.apex.services.node.ResourceService;
import com.mitebex.foundation.log.FormattedLogging;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.LogManager;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class RecordingPopulator {
	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(RecordingPopulator.class);
	/**
	 * Shared by both upload methods and never reset; it starts at 1, so the 80th file reads 80, 80
	 * % 80 == 0, and the line breaks after 80 marks.
	 */
	private static int count = 1;
	/**
	 * Any second argument other than "sync" in any case, including "addnew", takes the
	 * new-recordings path.
	 */
	private static String sync_type = "addnew";

	public static void main(String[] args) {
		try {
			// System.exit runs this hook, so log4j appenders are flushed before the JVM stops.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					LogManager.shutdown();
				}
			});
			ApplicationContext context = new ClassPathXmlApplicationContext(
					"classpath:resources/spring/integration/baseAppContext.xml");
			ResourceService service = (ResourceService) context.getBean("transactionalResourceService");

			System.out.println("Uploading recordings");
			File folder;
			if (args.length > 0) {
				folder = new File(args[0]);
				if (args.length > 1) {
					sync_type = args[1];
				}
			} else {
				// A relative default, resolved against the process working directory.
				folder = new File("../node/assets/resources/runtime");
			}
			SessionFactory factory = (SessionFactory) context.getBean("sessionFactory");
			// Runs before either upload pass, so a failure to create the function stops the run
			// with status 1.
			createMd5Function(factory);
			if(sync_type.equalsIgnoreCase("sync")) {
				synchronizeRecordings(folder, service);
			}
			else {
				synchronizeNewRecordings(folder, service);
			}

			System.exit(0);
		} catch (IOException | RuntimeException t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	private static void createMd5Function(SessionFactory factory) {
		// Returns null for a null oid; otherwise opens the large object for reading, seeks to the
		// end to learn its size, seeks back, reads that many bytes and returns their md5 text.
		// CREATE OR REPLACE lets reruns succeed.
		String function = "CREATE OR REPLACE FUNCTION lo_md5(id oid)\n" + "  RETURNS TEXT AS\n" + "  $func$\n" + "DECLARE\n"
				+ "  fd        integer;\n" + "  size      integer;\n" + "  hashval   text;\n"
				+ "  INV_READ  constant integer := 262144;\n" + "  SEEK_SET  constant integer := 0;\n"
				+ "  SEEK_END  constant integer := 2;\n" + "BEGIN\n" + "  IF id is null THEN\n"
				+ "    RETURN hashval;\n" + "  END IF;\n" + "  fd := lo_open(id, INV_READ);\n"
				+ "  size := lo_lseek(fd, 0, SEEK_END);\n" + "  perform lo_lseek(fd, 0, SEEK_SET);\n"
				+ "  hashval:= md5(loread(fd, size));\n" + "  perform lo_close(fd);\n"
				+ "  return hashval;\n" + "END;\n" + "$func$ LANGUAGE plpgsql";
		Session session = factory.openSession();
		try {
			// doWork exposes the raw JDBC connection; the statement closes with try-with-resources
			// and the session closes in finally even if execution throws.
			session.doWork((Connection connection) -> {
				try (Statement st = connection.createStatement()) {
					st.execute(function);
				}
			});
		} finally {
			session.close();
		}
	}

	public static void synchronizeRecordings(File folder, ResourceService service) throws IOException {
		// Checked only when assertions are enabled with -ea.
		assert (folder.isDirectory() && folder.canRead());
		long start = System.currentTimeMillis();
		// Canonical, forward-slashed and slash-terminated, e.g. C:\data\rec becomes
		// "C:/data/rec/"; it is passed to every uploadFile call as the base folder.
		String folderAbsolutePath = folder.getCanonicalPath().replace(File.separatorChar, '/') + "/";
		LOGGER.info("Uploading recordings on folder " + folderAbsolutePath);
		Collection<ResourceSet> sets = service.getResourceSets();

		// Recursive; only the exact extensions "vox" and "VOX" match, so a file ending ".Vox" is
		// skipped.
		Collection<File> files = FileUtils.listFiles(folder, new String[] { "vox", "VOX" }, true);
		for (File file : files) {
			LOGGER.debug("Uploading {0}", file.getAbsolutePath());
			boolean saved = service.uploadFile(file, folderAbsolutePath, sets, false);
			// Marks are printed only when debug logging is off: "*" when uploadFile returns true,
			// "." otherwise.
			if (!LOGGER.isDebugEnabled()) {
				if (count++ % 80 == 0) {
					System.out.println(saved ? "*" : ".");
				}
				else {
					System.out.print(saved ? "*" : ".");
				}
			}
		}
		// Ends the last partial line of marks.
		if (!LOGGER.isDebugEnabled()) {
			System.out.println("");
		}
		LOGGER.info("Uploading recordings took " + (System.currentTimeMillis() - start) + "ms.");
	}

	/**
	 * Same steps as synchronizeRecordings except that uploadFile receives true as its last
	 * argument.
	 */
	public static void synchronizeNewRecordings(File folder, ResourceService service) throws IOException {
		assert (folder.isDirectory() && folder.canRead());
		long start = System.currentTimeMillis();
		String folderAbsolutePath = folder.getCanonicalPath().replace(File.separatorChar, '/') + "/";
		LOGGER.info("Uploading recordings on folder " + folderAbsolutePath);
		Collection<ResourceSet> sets = service.getResourceSets();

		Collection<File> files = FileUtils.listFiles(folder, new String[] { "vox", "VOX" }, true);
		for (File file : files) {
			LOGGER.debug("Uploading {0}", file.getAbsolutePath());
			boolean saved = service.uploadFile(file, folderAbsolutePath, sets, true);
			if (!LOGGER.isDebugEnabled()) {
				if (count++ % 80 == 0) {
					System.out.println(saved ? "*" : ".");
				}
				else {
					System.out.print(saved ? "*" : ".");
				}
			}
		}
		if (!LOGGER.isDebugEnabled()) {
			System.out.println("");
		}
		LOGGER.info("Uploading recordings took " + (System.currentTimeMillis() - start) + "ms.");
	}
}

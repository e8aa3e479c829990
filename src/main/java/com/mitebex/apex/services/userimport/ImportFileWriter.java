/*
 * Turns uploaded import content into a zip holding exactly one entry named zipContentFilename,
 * then stores it. Input that is already a zip has its single entry re-zipped under the new name,
 * and any other input is zipped byte for byte. A zip with more than one entry is rejected. The
 * whole zip is built in memory and then written either to a local file at outputFilename or to
 * remote storage under that path, depending on toGcs, and write returns the stored size.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.GcsService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.quabelor.google.cloud.storage.RemoteStorageServiceFactory;
import com.quabelor.google.cloud.storage.UploadsStorageConfigResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ImportFileWriter
{
	private static final int BUFFER_SIZE = 4096;

	private final CompanyConstantService companyConstantService;
	private final GcsService gcsService;
	private final Organization organization;
	private final String outputFilename;
	private final String zipContentFilename;
	private final boolean toGcs;

	public ImportFileWriter(String outputFilename, String zipContentFilename, GcsService gcsService, CompanyConstantService companyConstantService, Organization organization, boolean toGcs)
	{
		this.companyConstantService = companyConstantService;
		this.gcsService = gcsService;
		this.organization = organization;
		this.outputFilename = outputFilename;
		this.zipContentFilename = zipContentFilename;
		this.toGcs = toGcs;
	}

	public long write(InputStream content) throws IOException
	{
		// Content that is not a zip is read again from the marked start and zipped as is
		BufferedInputStream bufferedInputStream = new BufferedInputStream(content, BUFFER_SIZE);
		// reset() only works while no more than BUFFER_SIZE bytes have been read since this mark,
		// so the zip probe below must fit inside that window.
		bufferedInputStream.mark(BUFFER_SIZE);
		try
		{
			ZipInputStream zippedInput = new ZipInputStream(bufferedInputStream);
			// Returns null when the stream does not begin with a zip entry header, which is how
			// plain content is detected.
			ZipEntry zipEntry = zippedInput.getNextEntry();
			ByteArrayOutputStream baos;
			if (zipEntry == null)
			{
				bufferedInputStream.reset();

				baos = compressData(bufferedInputStream);
			}
			else
			{
				// Reads only the current entry's bytes, so the new zip holds the first entry's
				// data under zipContentFilename.
				baos = compressData(zippedInput);
				zippedInput.closeEntry();
				// A second entry aborts the write before anything is saved.
				if (zippedInput.getNextEntry() != null)
				{
					throw new AlarmPointRuntimeException("INVALID_ZIP_MULTIPLE_FILES");
				}
			}

			return saveZippedContent(baos);
		}
		finally
		{
			// Closing the buffered wrapper also closes the caller's content stream.
			bufferedInputStream.close();
		}
	}

	private long saveZippedContent(ByteArrayOutputStream baos) throws IOException
	{
		if (toGcs)
		{
			return doSaveZippedContentGcs(baos);
		}
		else
		{
			return doSaveZippedContentLocal(baos);
		}
	}

	/**
	 * The return value is computed before the finally block runs, and closing the zip stream there
	 * writes the zip's trailing directory into baos, so callers always get a complete archive.
	 */
	private ByteArrayOutputStream compressData(InputStream inputStream) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream outStream = new ZipOutputStream(baos);
		try
		{
			outStream.putNextEntry(new ZipEntry(zipContentFilename));
			// Copies without a size limit, so memory use grows with the upload size.
			IOUtils.copyLarge(inputStream, outStream);
			return baos;
		}
		finally
		{
			IOUtils.closeQuietly(outStream);
		}
	}

	private long doSaveZippedContentLocal(ByteArrayOutputStream baos) throws IOException
	{
		File file = new File(outputFilename);
		File parentFile = file.getParentFile();
		// A bare name such as "users.zip" has no parent folder and is rejected as well, with a
		// null path in the exception.
		if (parentFile == null || (!parentFile.exists() && !parentFile.mkdirs()))
		{
			String path = parentFile == null ? null : parentFile.getAbsolutePath();
			throw new FailedToCreateFolderException("Failed to create upload folder " + path, path);
		}

		try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFilename)))
		{
			bufferedOutputStream.write(baos.toByteArray());

			// Reports the compressed zip size, not the size of the original content.
			return baos.size();
		}
	}

	private long doSaveZippedContentGcs(ByteArrayOutputStream baos) throws IOException
	{
		// The storage target is chosen from the organization's upload settings read through the
		// company constants.
		RemoteStorageServiceFactory remoteStorageServiceFactory = gcsService.getRemoteStorage(new UploadsStorageConfigResolver(companyConstantService, organization));
		try (InputStream is = new ByteArrayInputStream(baos.toByteArray()))
		{
			// The returned size is whatever the remote upload reports.
			return remoteStorageServiceFactory.upload(Paths.get(outputFilename), is);
		}
	}

	/**
	 * Carries the folder that could not be created, which is null when the output path had no
	 * parent.
	 */
	public static class FailedToCreateFolderException extends IOException implements ImportFileException
	{
		private static final long serialVersionUID = 1L;

		private String folderPath;

		public FailedToCreateFolderException(String message, String folder)
		{
			super(message);
			folderPath = folder;
		}

		public String getFolderPath()
		{
			return this.folderPath;
		}
	}
}

package com.intel.core.project;

import com.intel.commons.Regexpair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Helpers for rewriting project file contents when a project name changes.
 */
public class ProjectRenameHelper
{
	/**
	 * Recursively collects the C++ source and header files (cpp, hpp, h) of a folder.
	 * 
	 * @param filesfound list the found files are added to
	 * @param folder the folder to search
	 */
	public static void findFileByType(ArrayList<IResource> filesfound, IFolder folder) throws CoreException
	{
		IResource[] members = folder.members();
		for (IResource res : members)
		{
			// The extension check ignores case. Resources without an extension, such as folders,
			// never match.
			if ("cpp".equalsIgnoreCase(res.getFileExtension()) ||  //$NON-NLS-1$
					"hpp".equalsIgnoreCase(res.getFileExtension()) ||  //$NON-NLS-1$
					"h".equalsIgnoreCase(res.getFileExtension()) ) //$NON-NLS-1$
			{
				filesfound.add(res);
			}	
			// Subfolders are searched recursively, so files at any depth are collected.
			if (res.getType()==IResource.FOLDER)
			{
				findFileByType(filesfound, (IFolder)res);
			}
		}
	}
	
	/**
	 * rename string in file
	 * @param file the file to modify
	 * @param oldName the name to replace
	 * @param newName the replacement name
	 * @param constraints list of constraint for replace - substring will be replaced if match patter
	 * @param exception what should be skip
	 */
	public static void renameFile(IResource file, String oldName, String newName, ArrayList<Regexpair> constraints,
			String exception) throws IOException
	{
		// The whole file is read into memory first, because the FileWriter below truncates it on
		// open.
		BufferedReader reader = null;
		ArrayList<String> fileLines =  new ArrayList<String>();
		try {
			reader = new BufferedReader(new FileReader(file.getLocation().toFile()));
			String line;
			while ((line = reader.readLine()) != null)
			{
				fileLines.add(line);
			}
		} finally {
			if (reader != null)
			{
				reader.close();
			}
		}
		// Lines are written back with the platform line separator and the default charset,
		// whatever the file used before.
		BufferedWriter writer = new BufferedWriter(new FileWriter(file.getLocation().toFile()));
		try
		{
			for (int j=0;j<fileLines.size();j++)
			{
				// Lines containing the exception text are copied unchanged.
				if ((exception == null) || (!fileLines.get(j).contains(exception)))
				{
					// The default pattern is greedy, so only the last occurrence on a line is
					// replaced. With oldName Foo and newName Bar, "a Foo b Foo" becomes "a Foo b
					// Bar".
					if (constraints == null)
					{
						constraints = new ArrayList<Regexpair>();
						constraints.add(new Regexpair("(.*)%(.*)","$1%$2")); //$NON-NLS-1$ //$NON-NLS-2$
					}
					String outputLine = fileLines.get(j);
					// A line gets at most one replacement, from the first constraint whose pattern
					// matches it. Lines without oldName are written unchanged.
					for (Regexpair constraint: constraints)
					{
						// names are inserted literally into the pattern and the replacement
						Matcher matcher = Pattern.compile(constraint.regex.replace("%", Pattern.quote(oldName))).matcher(outputLine); //$NON-NLS-1$
						if (fileLines.get(j).contains(oldName) && matcher.find())
						{
							outputLine = matcher.replaceFirst(constraint.replacement.replace("%", Matcher.quoteReplacement(newName))); //$NON-NLS-1$
							break;
						}
					}
					writer.write(outputLine);
					writer.newLine();					
				}
				else
				{
					writer.write(fileLines.get(j));
					writer.newLine();
				}
			}
		}
		finally
		{
			writer.close();
		}
	}
}

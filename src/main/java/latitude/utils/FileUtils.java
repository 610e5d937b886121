package latitude.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import latitude.framework.LoggableBase;

public class FileUtils extends LoggableBase{
	
	/**
	 * Get a path for a jar file, developpment environnement compatible.
	 */
	public static String getProjectJarFilePath(Class mainClass, String jarFilename) throws IOException, URISyntaxException {
		// When the code runs from a jar, the code source is the jar itself. When it runs from a
		// class folder, the jar is looked up in the project folder. toURI decodes escaped
		// characters such as %20.
		String mainClassLocationPath = new File(mainClass.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(); 
		
		if(mainClassLocationPath.endsWith(".jar"))
			return mainClassLocationPath;
		else
			return getProjectPath()+"/"+jarFilename;
	}
	
	/**
	 * Get the project folder path, developpment environnement compatible.
	 */
	public static String getProjectPath() throws IOException, URISyntaxException {
		String fileUtilsLocationPath = new File(FileUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(); 
		
		// Inside a jar, the project folder is the folder holding the jar. Otherwise, it is the
		// current working directory.
		if(fileUtilsLocationPath.endsWith(".jar"))
			return new File(FileUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
		else
			return new File(".").getCanonicalPath();
	}
	
	/**
	 * Separate the file path from its filename.
	 * Return a 2 string array cell. 
	 */
	public static String[] separateFilePathAndName(String absoluteFilePath) {
		File file = new File(absoluteFilePath);
		
		// The first cell is null when the path has no parent, such as a bare filename.
		return new String[]{file.getParent(), file.getName()};
	}
	
	/**
	 * Remove the extension in a filename
	 */
	public static String getFilenameWithoutExtension(File file){
		String fileName = file.getName();
		
		return getFilenameWithoutExtension(fileName);
	}
	
	/**
	 * Remove the extension in a filename
	 */
	public static String getFilenameWithoutExtension(String filename){
		int pos = filename.lastIndexOf(".");
	    // Only the last dot counts, so "a.tar.gz" gives "a.tar". The pos > 0 test keeps names that
	    // start with a dot, such as ".profile", whole.
	    if (pos > 0) {
	        filename = filename.substring(0, pos);
	    }

		return filename;
	}

	/*
	 * Get the extension from a filename, including the dot
	 */
	public static String getExtension(String filename) {
		int pos = filename.lastIndexOf(".");
	    // "a.tar.gz" gives ".gz". A name with no dot, or only a leading dot, gives "".
	    if (pos > 0) {
	        filename = filename.substring(pos);
	    } else {
	        filename = "";
	    }

		return filename;
	}
	
	/**
	 * Filter files that end with a xml extension
	 */
	public static FilenameFilter getXMLFilenameFilter(){
		FilenameFilter xmlFilenameFilter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				String lowercaseName = name.toLowerCase();
				if (lowercaseName.endsWith(".xml")) {
					return true;
				} else {
					return false;
				}
			}
		};

		return xmlFilenameFilter;
	}

	/**
	 * Filter files that end with a osm extension
	 */
	public static FilenameFilter getOSMFilenameFilter(){
		FilenameFilter osmFilenameFilter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				String lowercaseName = name.toLowerCase();
				if (lowercaseName.endsWith(".osm")) {
					return true;
				} else {
					return false;
				}
			}
		};

		return osmFilenameFilter;
	}

	public static BufferedReader openUTF8File(File file) throws IOException{
		// On regarde si on a un tag BOM (= 65279)
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), latitude.utils.StringUtils.UTF8));
		// The BOM decodes to the single char 65279. Only one char is read before reset(), so the
		// mark limit is enough.
		reader.mark(4);
		// On saute l'entête BOM s'il est présent
		if(65279!=reader.read()){
			reader.reset();
		}

		return reader;
	}


	public static BufferedReader openANSIFile(File file) throws IOException{
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), latitude.utils.StringUtils.CP1252));

		return reader;
	}
	
	/*
	 * Read a file content and return a string
	 */
	public static String fileToString(File file) throws IOException {
		BufferedReader bufferedReader = openUTF8File(file);

		String line = null;
		StringBuilder stringBuilder = new StringBuilder();
		String ls = "\n";

		// readLine strips "\n", "\r\n" or "\r", and each line gets "\n" back. Line ends are
		// therefore normalised, and a non-empty result always ends with "\n".
		while( (line = bufferedReader.readLine()) != null ) {
		        stringBuilder.append(line);
		        stringBuilder.append(ls);
		}
		bufferedReader.close();

		String string = stringBuilder.toString();

		return string;
	}
	
	public static File stringToFile(String filePath, String content) throws IOException {
		File file = new File(filePath);

		// Missing parent folders are created. If creation fails, PrintWriter throws
		// FileNotFoundException.
		if(file.getParent() != null)
			new File(file.getParent()).mkdirs();
    	
		// An existing file is truncated.
		PrintWriter out = new PrintWriter(file, latitude.utils.StringUtils.UTF8);
		out.write(content);
		out.flush();
		out.close();
    
    	return file;
	}
	
	/*
	 * Read a file content and return an array of strings
	 */
	public static List<String> fileToStringArray(File file) throws IOException {
		BufferedReader bufferedReader = openUTF8File(file);

		String line = null;
		List<String> strings = new ArrayList<String>();

		while( (line = bufferedReader.readLine()) != null ) {
		        strings.add(line);
		}
		bufferedReader.close();

		return strings;
	}

	/**
	 * Create a file for a path and write string array in it.
	 */
	public static File arrayToFile(String filePath, List<String> stringArray) throws FileNotFoundException, UnsupportedEncodingException {
		return arrayToFile(filePath, stringArray, StringUtils.UTF8);
	}

	/**
	 * Create a file for a path and write string array in it.
	 */
	public static File arrayToFile(String filePath, List<String> stringArray, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
		File file = new File(filePath);

		if(file.getParent() != null)
			new File(file.getParent()).mkdirs();

		PrintWriter out = new PrintWriter(file, encoding);

		for(String s : stringArray){
			// Lines always end with "\n", whatever the platform.
			out.write(s+"\n");
		}

		out.flush();
		out.close();

		return file;
	}
	
	/**
	 * Create file from an input stream
	 */
	public static File inputStreamToFile(InputStream inputStream, String filename) throws IOException {
		// A relative filename resolves against the working directory. The input stream is closed
		// here, so the caller must not reuse it.
		FileOutputStream fos = new FileOutputStream(filename);
		byte[] buffer = new byte[1024];
		int bytesRead;
		
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			fos.write(buffer, 0, bytesRead);
		}

		inputStream.close();
		fos.flush();
		fos.close();
		
		return new File(filename); 
	}
	
	/**
	 * Get recursively file path list from folder path and extension
	 */
	public static List<String> getFilePathsFromFolderRecursively(String folderPath, String extension){
		// When extension is null, subfolders also appear in the list as entries, besides being
		// descended into.
		List<String> filenames = getFilenamesFromFolder(folderPath, extension, true);
		List<String> subFolders = getFolderNamesFromFolder(folderPath);

		for(String subFolder : subFolders){
			filenames.addAll(getFilePathsFromFolderRecursively(folderPath+"/"+subFolder, extension));
		}

		return filenames;
	}
	
	/**
	 * Return filenames from a folder and extension
	 */
	public static List<String> getFilenamesFromFolder(String folderPath, final String extension, boolean withFullPath){
		File folder = new File(folderPath);
		
		File[] files = folder.listFiles(new FilenameFilter() {
	        public boolean accept(File dir, String name) {
	        	// Only the name is lowercased, so extension must be given in lowercase and without
	        	// the dot, such as "xml".
	        	if(extension != null && !name.toLowerCase().endsWith("." + extension))
	                return false;
	            else
	                return true;
	        }
	    });

		List<String> filenames = new ArrayList<String>();
		
		// listFiles returns null when the folder is missing, is not a directory, or cannot be
		// read, and that case gives an empty list.
		if(files!=null){
			for(int i = 0; i < files.length; i++){
				if(withFullPath)
					filenames.add(files[i].getPath());
				else
					filenames.add(files[i].getName());
			}
		}
		else{
			return filenames;
		}
		
		return filenames;
	}
	
	/**
	 * Return folder name from a path
	 */
	public static String getFolderName(String folderPath){
		File folder = new File(folderPath);

		return folder.getName();
	}
	
	/**
	 * Return folder names from a folder. Does not search recursively. 
	 */
	public static List<String> getFolderNamesFromFolder(String folderPath){
		File folder = new File(folderPath);
		File[] folders = folder.listFiles(new FilenameFilter() {
	        public boolean accept(File dir, String name) {
	        	return new File(dir, name).isDirectory();
	        }
	    });
		
		List<String> filenames = new ArrayList<String>();
		
		if(folders!=null){
			for(int i = 0; i < folders.length; i++){
				filenames.add(folders[i].getName());
			}
		}
		else{
			return filenames;
		}
		
		return filenames;
	}

	/**
	 * Copy a file from source path to destination path
	 */
	public static void copy(File source, File dest) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int bytesRead;
            // read returns -1 at the end of the file, and it never returns 0 with this non-empty
            // buffer.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } finally {
            if(input!=null)
            	input.close();

            if(output!=null)
            	output.close();
        }
    }

	/**
	 *  Copy a folder content to another folder.
	 *  If extension is not null, the filter will consider only extension files
	 */
	public static void copyFolderContent(String originPath, String extension, String destPath) throws IOException{
		List<String> filenames = getFilenamesFromFolder(originPath, extension, false);

		for(String filename : filenames){
	        // Only direct entries are copied. The destPath folder must already exist, because
	        // FileOutputStream does not create it.
	        copy(new File(originPath+"/"+filename), new File(destPath+"/"+filename));
		}
	}

	/**
	 * Convert a file path to JAVA script file readable path for Extendscript Toolkit
	 */
	public static String convertFilePathForExtendScriptToolkit(String filePath) throws UnsupportedEncodingException {
		String converted = filePath.replace("\\", "/");
		// Only upper-case "C:" and "D:" are rewritten, and every occurrence in the string is
		// replaced, not only the leading one.
		converted = converted.replace("D:", "/d");
		converted = converted.replace("C:", "/c");

		return converted;
	}

	/**
	 * Start a folder chooser java frame
	 */
	public static String chooseFolder(String startPath, boolean fullPath) {
		JFileChooser fileChooser = new JFileChooser(startPath);  
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// The call blocks until the dialog closes and needs a display. A null parent centres the
		// dialog on the screen.
		int returnVal = fileChooser.showOpenDialog(null);
        
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			if(fullPath){
				String folderName = fileChooser.getSelectedFile().getAbsolutePath();

				return folderName;
			}
			else{
				String folderName = fileChooser.getSelectedFile().getName();

				return folderName;
			}
        }
		else{
			return null;
		}
	}
	
	/**
	 * Start a file chooser java frame
	 */
	public static File chooseFile(String startPath, String extension, String fileTypeDescription) {
		JFileChooser fileChooser = new JFileChooser(startPath);
		// The extension is given without the dot and is matched case-insensitively.
		fileChooser.setFileFilter(new FileNameExtensionFilter(fileTypeDescription, extension));
        
		int returnVal = fileChooser.showOpenDialog(null);
        
		if(returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();

            return file;
        }
		else{
			return null;
		}
	}

	/**
	 * Files with a same filename base and various extensions will be renamed to toFilename and their extensions.
	 */
	public static void renameFilesWithSameName(String path, String filenameWithoutExtension, String toFilename) {
		// path must be an existing directory, because listFiles returns null otherwise.
		File[] list = new File(path).listFiles();

		for(File file : list){
			// The trailing "." stops "photo" from matching "photo2.jpg". Only the last extension
			// is kept, so "photo.tar.gz" is renamed to toFilename + ".gz".
			if(file.getName().startsWith(filenameWithoutExtension + ".")){
				file.renameTo(new File(path+"/"+toFilename+getExtension(file.getName())));
			}
		}
	}
	
	/**
	 * Delete a full folder content
	 */
	public static void deleteFolder(File folder) throws IOException {
	    // Children are deleted before their folder, because File.delete fails on a non-empty
	    // directory. A plain file is simply deleted.
	    File[] entries = folder.listFiles();
	    
	    if(folder.isDirectory()){
		    if (entries != null) {
		        for (File entry : entries) {
		        	deleteFolder(entry);
		        }
		    }
	    }
	    
	    if (!folder.delete()) {
	        throw new IOException("Failed to delete " + folder);
	    }
	}
	
	/**
	 * Make a path /mnt compatible
	 */
	public static String mntize(String path){
		// Windows paths are mapped to /mnt/<drive> form, with the same case and every-occurrence
		// rules as convertFilePathForExtendScriptToolkit.
		return path.replace("\\", "/").replace("D:", "/mnt/d").replace("C:", "/mnt/c");
	}
	
	/**
	 * Check if a file was modified less than 24 hours ago
	 */
	public static boolean isCreatedToday(File file){
	    // This uses the last-modified time, not the creation time, and a rolling 24 hours, not the
	    // calendar day. A missing file has lastModified 0, so it returns false.
	    long lastModified = file.lastModified(); // Date de dernière modification.
	    long now = new Date().getTime(); // Date d'aujourd'hui.
	    long diff = now - lastModified;  // Différence entre les deux.
	    
	    if (diff < 86400000){
	        return true;
	    }
	    
	    return false;
	}
}

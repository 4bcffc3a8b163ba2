// Stand-in for NeoForge's scan data of a mod file: the host lists the annotated classes it holds.
package net.neoforged.neoforgespi.language;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.objectweb.asm.Type;

public class ModFileScanData
{
	public record AnnotationData(Type annotationType, ElementType targetType, Type clazz, String memberName,
		Map<String, Object> annotationData) {}

	private final List<IModFileInfo> modFiles = new ArrayList<>();
	private final List<AnnotationData> annotations = new ArrayList<>();

	public List<IModFileInfo> getIModInfoData()
	{
		return modFiles;
	}

	public void addModFileInfo(IModFileInfo info)
	{
		modFiles.add(info);
	}

	/** Records a class (by its binary name) annotated with the given annotation; the host calls this. */
	public void addAnnotatedClass(Class<? extends Annotation> annotation, String className)
	{
		annotations.add(new AnnotationData(Type.getType(annotation), ElementType.TYPE,
			Type.getObjectType(className.replace('.', '/')), className, Map.of()));
	}

	public Stream<AnnotationData> getAnnotatedBy(Class<? extends Annotation> type, ElementType elementType)
	{
		Type wanted = Type.getType(type);
		return annotations.stream().filter(a -> a.annotationType().equals(wanted) && a.targetType() == elementType);
	}
}

package app.reflect;

/**
 * 类转换器
 */
public interface ClassResolver {

	/**
	 * 类转换
	 * 
	 * @param clazz 原始类型
	 * @return 转换类型
	 */
	public Class resolve(Class clazz);
}

/*
 * Wraps one class and its resolved JavaType and, on demand, gathers its Jackson creators (the
 * no-arg constructor, the other constructors and the static methods), its member methods and its
 * fields. Annotations from an optional mix-in class are merged into members whose signatures
 * match. collectMembers, collectMethods and collectFields each compute their result on the first
 * call, store it in a cached field and return that same object afterwards. When built with the
 * one-argument constructor the type is null, so all three return empty results. Member types
 * resolve against the class's TypeBindings through resolveType, while generic static methods may
 * get bindings of their own.
 */
package app.introspect;

import com.fasterxml.jackson.databind.introspect.AnnotatedClass.Creators;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethodMap;
import com.fasterxml.jackson.databind.introspect.AnnotationCollector;
import com.fasterxml.jackson.databind.introspect.AnnotationMap;
import com.fasterxml.jackson.databind.introspect.ClassIntrospector.MixInResolver;
import com.fasterxml.jackson.databind.introspect.MemberKey;
import com.fasterxml.jackson.databind.introspect.TypeResolutionContext;
import com.fasterxml.jackson.databind.util.Annotations;
import com.fasterxml.jackson.databind.util.ClassUtil;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.introspect.AnnotatedConstructor;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.type.TypeBindings;
import com.fasterxml.jackson.databind.type.TypeFactory;
import strings.MessageUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AnnotatedClass extends AnnotatedBase implements TypeResolutionContext {
    /**
     * Shared result with no default creator and two empty lists; collectMembers returns it when
     * type is null.
     */
    public static final Creators EMPTY_MEMBERS = new Creators(null, Collections.emptyList(), Collections.emptyList());
    /**
     * Null until collectMembers first runs; it then holds that call's result for every later call.
     */
    public Creators cachedMembers;
    /**
     * Null until collectMethods first runs; it then holds the map that every later call returns.
     */
    public AnnotatedMethodMap cachedMethods;
    /**
     * Class whose members lend their annotations to matching members of this class; null when
     * there is none.
     */
    public final Class mixInClass;
    public final boolean mixInsEnabled;
    public transient Boolean cachedFlag;
    public final Annotations annotationMap;
    public final AnnotationIntrospector introspector;
    /**
     * Null until collectFields first runs; it then holds the list that every later call returns.
     */
    public List cachedFields;
    public final TypeBindings bindings;
    /**
     * Supertypes whose methods collectMethods adds after the class's own, in list order.
     */
    public final List superTypes;
    public final Class rawType;
    /**
     * Finds the mix-in for each supertype and for Object while collectMethods runs.
     */
    public final MixInResolver mixIns;
    /**
     * Null with the one-argument constructor, which makes every collect method return an empty
     * result.
     */
    public final JavaType type;
    public final TypeFactory typeFactory;

    /**
     * Builds a bare instance for cls with no type, no supertypes, empty annotations and bindings,
     * and no introspector, mix-ins or type factory.
     */
    public AnnotatedClass(Class<?> cls) {
        this.type = null;
        this.rawType = cls;
        this.superTypes = Collections.emptyList();
        this.mixInClass = null;
        this.annotationMap = AnnotationCollector.emptyAnnotations();
        this.bindings = TypeBindings.emptyBindings();
        this.introspector = null;
        this.mixIns = null;
        this.typeFactory = null;
        this.mixInsEnabled = false;
    }

    /**
     * Stores every argument as given; list holds the supertype JavaTypes that collectMethods walks
     * in order.
     */
    public AnnotatedClass(JavaType javaType, Class cls, List list, Class mixIn, Annotations annotationLookup, TypeBindings typeBindings, AnnotationIntrospector annotationIntrospector, MixInResolver mixInResolver, TypeFactory typeFactory, boolean mixInsEnabled) {
        this.type = javaType;
        this.rawType = cls;
        this.superTypes = list;
        this.mixInClass = mixIn;
        this.annotationMap = annotationLookup;
        this.bindings = typeBindings;
        this.introspector = annotationIntrospector;
        this.mixIns = mixInResolver;
        this.typeFactory = typeFactory;
        this.mixInsEnabled = mixInsEnabled;
    }

    @Override // TypeResolutionContext
    public JavaType resolveType(Type type) {
        return this.typeFactory.resolveMemberType(type, this.bindings);
    }

    @Override // app.introspect.AnnotatedBase
    public Annotation getAnnotation(Class cls) {
        // Looked up in annotationMap, which the one-argument constructor fills with an empty
        // collection.
        return this.annotationMap.get(cls);
    }

    @Override // app.introspect.AnnotatedBase
    public Class getRawType() {
        return this.rawType;
    }

    @Override // app.introspect.AnnotatedBase
    public JavaType getType() {
        return this.type;
    }

    @Override // app.introspect.AnnotatedBase
    public boolean equals(Object obj) {
        // The same object is always equal, without any class check.
        if (obj == this) {
            return true;
        }
        // Null or an object of another class is never equal.
        if (!ClassUtil.hasClass(obj, AnnotatedClass.class)) {
            return false;
        }
        // Equal when both wrap the same raw Class object, whatever their types, bindings or
        // mix-ins; this matches hashCode, which uses only rawType.
        return ((AnnotatedClass) obj).rawType == this.rawType;
    }

    /**
     * Computes the creators once. Non-synthetic constructors are split into the no-arg one and the
     * rest, and each is paired with a mix-in constructor of the same signature. Non-synthetic
     * static methods become factory methods. Members the introspector marks as ignored are dropped
     * when pruning is on. The result is cached and returned on every later call.
     */
    public final Creators collectMembers() {
        Creators creators = this.cachedMembers;
        if (creators == null) {
            JavaType javaType = this.type;
            // No JavaType, as with the one-argument constructor: nothing is collected.
            if (javaType == null) {
                creators = EMPTY_MEMBERS;
            } else {
                Class mixIn = this.mixInClass;
                // The collector gets the introspector and this object. Its third argument is true
                // when a mix-in class is set or mix-ins are enabled. Its creator field later holds
                // the default creator, and its pruneIgnored flag decides the pruning step.
                MemberAnnotationCollector memberAnnotationCollector = new MemberAnnotationCollector(this.introspector, this, mixIn != null | this.mixInsEnabled);
                // For an enum type no constructors are collected, so list ends up empty and no
                // creator is set.
                boolean skipConstructors = javaType.isEnumType();
                // Constructors and static methods are read from the JavaType's raw class.
                Class cls = javaType.getRawClass();
                List candidates;
                ClassUtil.Ctor defaultConstructor;
                if (!skipConstructors) {
                    ClassUtil.Ctor[] constructorInfos = ClassUtil.getConstructors(cls);
                    defaultConstructor = null;
                    candidates = null;
                    for (ClassUtil.Ctor constructorInfo : constructorInfos) {
                        // Synthetic constructors are skipped. A paramCount below 0 means not yet
                        // counted; the count is then read from the constructor itself.
                        if (!constructorInfo.getConstructor().isSynthetic()) {
                            int paramCount = constructorInfo.getParamCount();
                            if (paramCount < 0) {
                                paramCount = constructorInfo.getConstructor().getParameterCount();
                            }
                            // A no-arg constructor becomes the default creator candidate. Every
                            // other constructor goes to candidates, which stays null when there
                            // are none.
                            if (paramCount == 0) {
                                defaultConstructor = constructorInfo;
                            } else {
                                if (candidates == null) {
                                    candidates = new ArrayList<>();
                                }
                                candidates.add(constructorInfo);
                            }
                        }
                    }
                } else {
                    defaultConstructor = null;
                    candidates = null;
                }
                // annotatedClass is the declaring context given to each AnnotatedConstructor and
                // to each mix-in-matched factory method built below.
                AnnotatedClass annotatedClass = (AnnotatedClass) memberAnnotationCollector.owner;
                List list;
                // Leaving this block early skips all constructor work, so list stays empty and no
                // creator is set. That happens when there is neither a no-arg constructor nor any
                // other non-synthetic constructor.
                constructors: {
                    int size;
                    if (candidates == null) {
                        list = Collections.emptyList();
                        if (defaultConstructor == null) {
                            break constructors;
                        }
                        // Only a default constructor exists, so a size of 0 makes every index loop
                        // below do nothing.
                        size = 0;
                    } else {
                        size = candidates.size();
                        // list is filled with nulls so slot i always pairs with candidates.get(i).
                        // The mix-in pass fills the matched slots and the loop after it fills the
                        // rest.
                        ArrayList placeholders = new ArrayList<>(size);
                        for (int i2 = 0; i2 < size; i2++) {
                            placeholders.add(null);
                        }
                        list = placeholders;
                    }
                    // A no-arg constructor has no parameters, so its per-parameter annotations are
                    // an empty array.
                    AnnotationMap[] noAnnotations = new AnnotationMap[0];
                    if (mixIn != null) {
                        // Each mix-in constructor is sorted by parameter count. A no-arg one lends
                        // its annotations to the default constructor; any other is compared by
                        // MemberKey against the candidates.
                        ClassUtil.Ctor[] mixInConstructors = ClassUtil.getConstructors(mixIn);
                        MemberKey[] keys = null;
                        for (ClassUtil.Ctor mixInConstructor : mixInConstructors) {
                            int paramCount = mixInConstructor.getParamCount();
                            Constructor constructor = mixInConstructor.getConstructor();
                            if (paramCount < 0) {
                                paramCount = constructor.getParameterCount();
                            }
                            if (paramCount == 0) {
                                // Only the first no-arg mix-in constructor is applied. Nulling
                                // defaultConstructor marks it as handled, so the fallback after
                                // this pass does not rebuild it without the mix-in annotations.
                                if (defaultConstructor != null) {
                                    AnnotationMap annotations = memberAnnotationCollector.collectAnnotations(defaultConstructor, mixInConstructor);
                                    memberAnnotationCollector.creator = new AnnotatedConstructor(annotatedClass, defaultConstructor.getConstructor(), annotations, noAnnotations);
                                    defaultConstructor = null;
                                }
                            } else if (candidates != null) {
                                // Candidate keys are built once, and only when the mix-in has a
                                // constructor with parameters to compare.
                                if (keys == null) {
                                    keys = new MemberKey[size];
                                    for (int i2 = 0; i2 < size; i2++) {
                                        keys[i2] = new MemberKey(((ClassUtil.Ctor) candidates.get(i2)).getConstructor());
                                    }
                                }
                                MemberKey memberKey = new MemberKey(constructor);
                                // The first candidate with an equal MemberKey takes the mix-in
                                // constructor's annotations. A mix-in constructor that matches no
                                // candidate is ignored.
                                for (int i3 = 0; i3 < size; i3++) {
                                    if (memberKey.equals(keys[i3])) {
                                        list.set(i3, memberAnnotationCollector.createConstructor((ClassUtil.Ctor) candidates.get(i3), mixInConstructor));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Reached only when no no-arg mix-in constructor was applied; the default
                    // creator then carries just its own annotations.
                    if (defaultConstructor != null) {
                        AnnotationMap annotations = memberAnnotationCollector.collectAnnotations(defaultConstructor, null);
                        memberAnnotationCollector.creator = new AnnotatedConstructor(annotatedClass, defaultConstructor.getConstructor(), annotations, noAnnotations);
                    }
                    // Slots the mix-in left empty are built from the candidate alone, so after
                    // this loop no slot in list is null.
                    for (int i4 = 0; i4 < size; i4++) {
                        if (((AnnotatedConstructor) list.get(i4)) == null) {
                            list.set(i4, memberAnnotationCollector.createConstructor((ClassUtil.Ctor) candidates.get(i4), null));
                        }
                    }
                }
                Method[] methods = ClassUtil.getClassMethods(cls);
                ArrayList staticMethods = null;
                for (Method method : methods) {
                    // Only static, non-synthetic methods become factory candidates; instance
                    // methods belong to collectMethods.
                    if (Modifier.isStatic(method.getModifiers()) && !method.isSynthetic()) {
                        if (staticMethods == null) {
                            staticMethods = new ArrayList();
                        }
                        staticMethods.add(method);
                    }
                }
                List factoryMethods;
                // With no static methods the immutable empty list is used. The pruning loop never
                // touches it because its size is 0.
                if (staticMethods == null) {
                    factoryMethods = Collections.emptyList();
                } else {
                    int staticCount = staticMethods.size();
                    // created is filled with nulls so slot i pairs with staticMethods.get(i), as
                    // with the constructor list.
                    ArrayList created = new ArrayList<>(staticCount);
                    for (int i5 = 0; i5 < staticCount; i5++) {
                        created.add(null);
                    }
                    if (mixIn != null) {
                        // Only methods the mix-in itself declares are matched, because this uses
                        // getDeclaredMethods rather than ClassUtil.getClassMethods.
                        Method[] declaredMethods = mixIn.getDeclaredMethods();
                        MemberKey[] methodKeys = null;
                        // Non-static or synthetic mix-in methods are ignored. Keys for the class's
                        // static methods are built once, on the first static mix-in method.
                        for (Method mixInMethod : declaredMethods) {
                            if (Modifier.isStatic(mixInMethod.getModifiers()) && !mixInMethod.isSynthetic()) {
                                if (methodKeys == null) {
                                    methodKeys = new MemberKey[staticCount];
                                    for (int i5 = 0; i5 < staticCount; i5++) {
                                        methodKeys[i5] = new MemberKey((Method) staticMethods.get(i5));
                                    }
                                }
                                MemberKey methodKey = new MemberKey(mixInMethod);
                                // The first static method with an equal MemberKey takes the mix-in
                                // method's annotations and resolves against annotatedClass.
                                for (int i6 = 0; i6 < staticCount; i6++) {
                                    if (methodKey.equals(methodKeys[i6])) {
                                        created.set(i6, memberAnnotationCollector.createMethod((Method) staticMethods.get(i6), annotatedClass, mixInMethod));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Each static method the mix-in did not match is built here with no mix-in
                    // annotations and a resolver chosen from its generic signature.
                    for (int i7 = 0; i7 < staticCount; i7++) {
                        if (((AnnotatedMethod) created.get(i7)) == null) {
                            Method factoryMethod = (Method) staticMethods.get(i7);
                            TypeVariable<Method>[] typeParameters = factoryMethod.getTypeParameters();
                            // Binds the method's own type variables to the type's actual arguments where they line up
                            TypeBindings methodBindings = null;
                            resolve: {
                                // Resolution is tried only for a generic method while javaType's
                                // bindings are not empty. Any failed check below leaves
                                // methodBindings null.
                                if (typeParameters.length == 0 || javaType.getBindings().isEmpty()) {
                                    break resolve;
                                }
                                Type genericReturnType = factoryMethod.getGenericReturnType();
                                // A return type with no type arguments offers nothing to pair, so
                                // resolution stops.
                                if (!(genericReturnType instanceof ParameterizedType)) {
                                    break resolve;
                                }
                                ParameterizedType parameterizedType = (ParameterizedType) genericReturnType;
                                // Only a return type that parameterizes cls itself is used. For
                                // example, <T> Box<T> of(T) declared on Box pairs its argument 0,
                                // which is T, with javaType's bound type 0.
                                if (!cls.equals(parameterizedType.getRawType())) {
                                    break resolve;
                                }
                                Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                                ArrayList names = new ArrayList<>(typeParameters.length);
                                ArrayList types = new ArrayList<>(typeParameters.length);
                                arguments:
                                for (int i8 = 0; i8 < actualTypeArguments.length; i8++) {
                                    // Arguments for which maybeGetTypeVariable yields null are skipped.
                                    // A missing name, a missing bound type or no method type
                                    // variable of that name abandons the whole resolution.
                                    TypeVariable variable = maybeGetTypeVariable(actualTypeArguments[i8]);
                                    if (variable == null) {
                                        continue;
                                    }
                                    String name = variable.getName();
                                    if (name == null) {
                                        break resolve;
                                    }
                                    TypeBindings typeBindings = javaType.getBindings();
                                    JavaType boundType;
                                    if (i8 >= 0) {
                                        // Bound types are taken by position: argument i of the
                                        // return type pairs with javaType's type parameter i. A
                                        // position past the end gives null and stops resolution.
                                        JavaType[] boundTypes = typeBindings.getTypeParameters().toArray(new JavaType[0]);
                                        boundType = i8 < boundTypes.length ? boundTypes[i8] : null;
                                    } else {
                                        boundType = null;
                                    }
                                    if (boundType == null) {
                                        break resolve;
                                    }
                                    TypeVariable<Method> typeParameter = null;
                                    // Example: a return type Box<E>, where E is a variable of the
                                    // class and the method declares only T, finds no match here.
                                    for (TypeVariable<Method> candidate : typeParameters) {
                                        if (name.equals(candidate.getName())) {
                                            typeParameter = candidate;
                                            break;
                                        }
                                    }
                                    if (typeParameter == null) {
                                        break resolve;
                                    }
                                    // One bound failing validateBound skips only this argument; the
                                    // remaining arguments are still tried.
                                    for (Type bound : typeParameter.getBounds()) {
                                        if (!validateBound(annotatedClass, boundType, bound)) {
                                            continue arguments;
                                        }
                                    }
                                    // A name seen before keeps its type if the new one is equal.
                                    // If isTypeOrSubTypeOf fails in both directions, the whole resolution is
                                    // abandoned.
                                    int indexOf = names.indexOf(name);
                                    if (indexOf != -1) {
                                        JavaType existing = (JavaType) types.get(indexOf);
                                        if (boundType.equals(existing)) {
                                            continue;
                                        }
                                        // existingFits means the stored type lies within the new
                                        // type's raw class; boundFits means the reverse.
                                        boolean existingFits = existing.isTypeOrSubTypeOf(boundType.getRawClass());
                                        boolean boundFits = boundType.isTypeOrSubTypeOf(existing.getRawClass());
                                        if (!existingFits && !boundFits) {
                                            break resolve;
                                        }
                                        // In Java ^ binds tighter than &&, so this holds only when
                                        // the new type fits the stored one and not the reverse,
                                        // and the narrower type wins. Example: stored Number and
                                        // new Integer give existingFits false and boundFits true,
                                        // so Integer replaces Number. Stored Integer and new
                                        // Number keep Integer.
                                        if (existingFits ^ boundFits && boundFits) {
                                            types.set(indexOf, boundType);
                                        }
                                        continue;
                                    }
                                    // A first sighting adds the name and its type at the same
                                    // index, which keeps names and types aligned.
                                    names.add(name);
                                    types.add(boundType);
                                }
                                // When no argument produced a binding, methodBindings stays null
                                // and the class context is used.
                                if (!names.isEmpty()) {
                                    if (!names.isEmpty() && !types.isEmpty()) {
                                        // Binds each collected method type variable name to its
                                        // chosen JavaType, in order of first sighting.
                                        methodBindings = TypeBindings.create((List<String>) names,
                                                (List<JavaType>) types);
                                    } else {
                                        methodBindings = TypeBindings.emptyBindings();
                                    }
                                }
                            }
                            TypeResolutionContext typeResolver;
                            // Without method-level bindings the method resolves against this
                            // class's bindings; otherwise it uses a Basic context that holds only
                            // the method's own bindings.
                            if (methodBindings == null) {
                                typeResolver = annotatedClass;
                            } else {
                                TypeFactory typeFactory = this.typeFactory;
                                typeResolver = new TypeResolutionContext.Basic(typeFactory, methodBindings);
                            }
                            created.set(i7, memberAnnotationCollector.createMethod(factoryMethod, typeResolver, null));
                        }
                    }
                    factoryMethods = created;
                }
                // The creator and any member for which hasIgnoreMarker returns true are dropped.
                if (memberAnnotationCollector.pruneIgnored) {
                    AnnotatedConstructor creator = (AnnotatedConstructor) memberAnnotationCollector.creator;
                    AnnotationIntrospector annotationIntrospector = memberAnnotationCollector.annotationIntrospector;
                    if (creator != null && annotationIntrospector.hasIgnoreMarker(creator)) {
                        memberAnnotationCollector.creator = null;
                    }
                    int size3 = list.size();
                    // Removal runs from the last index down, so removing an entry does not shift
                    // the indexes still to be checked.
                    while (--size3 >= 0) {
                        if (annotationIntrospector.hasIgnoreMarker((AnnotatedMember) list.get(size3))) {
                            list.remove(size3);
                        }
                    }
                    int size4 = factoryMethods.size();
                    while (--size4 >= 0) {
                        if (annotationIntrospector.hasIgnoreMarker((AnnotatedMember) factoryMethods.get(size4))) {
                            factoryMethods.remove(size4);
                        }
                    }
                }
                // Read again after pruning, so a creator dropped as ignored is null in the result.
                AnnotatedConstructor creator = (AnnotatedConstructor) memberAnnotationCollector.creator;
                // The default creator, the other constructors and the factory methods, each list
                // in the order collected above.
                creators = new Creators(creator, list, factoryMethods);
            }
            // Cached even when it is EMPTY_MEMBERS, so later calls skip all reflection.
            this.cachedMembers = creators;
        }
        return creators;
    }

    /**
     * Computes the member method map once. Methods of the raw class and its mix-in come first,
     * then each supertype in superTypes order with the mix-in the resolver finds for it, then
     * annotations from any mix-in registered for Object. All of them write into one
     * insertion-ordered map keyed by MemberKey.
     */
    public final AnnotatedMethodMap collectMethods() {
        AnnotatedMethodMap memberMap = this.cachedMethods;
        if (memberMap == null) {
            JavaType javaType = this.type;
            if (javaType != null) {
                MethodCollector methodCollector = new MethodCollector(this.introspector, this.mixIns, this.mixInsEnabled);
                // Keys are MemberKey and values are MethodHolder. LinkedHashMap keeps
                // first-insertion order, and the result keeps that order too.
                LinkedHashMap memberMethods = new LinkedHashMap();
                Class mixIn = this.mixInClass;
                Class cls = javaType.getRawClass();
                // The class's own methods resolve against this object, so they use the class's
                // bindings.
                methodCollector.addMethods(this, cls, memberMethods, mixIn);
                Iterator it = this.superTypes.iterator();
                MixInResolver mixInResolver;
                // mixInResolver is read from the collector on each pass, so after the break it
                // holds the resolver the Object step needs.
                while (true) {
                    boolean hasNext = it.hasNext();
                    Class superMixIn = null;
                    mixInResolver = methodCollector.mixInResolver;
                    if (!hasNext) {
                        break;
                    }
                    JavaType superType = (JavaType) it.next();
                    // Without a resolver no supertype gets a mix-in, and superMixIn stays null.
                    if (mixInResolver != null) {
                        superMixIn = mixInResolver.findMixInClassFor(superType.getRawClass());
                    }
                    TypeBindings typeBindings = superType.getBindings();
                    TypeFactory typeFactory = this.typeFactory;
                    // supertype methods resolve their types against the supertype's bindings
                    methodCollector.addMethods(new TypeResolutionContext.Basic(typeFactory, typeBindings), superType.getRawClass(), memberMethods, superMixIn);
                }
                // The Object step runs only when a resolver has a mix-in for Object;
                // addMixInMethods applies that mix-in against the raw class.
                if (mixInResolver != null) {
                    Class objectMixIn = mixInResolver.findMixInClassFor(Object.class);
                    if (objectMixIn != null) {
                        methodCollector.addMixInMethods(this, cls, memberMethods, objectMixIn);
                        // The hashCode step needs an introspector and at least one collected
                        // method.
                        if (methodCollector.introspector != null && !memberMethods.isEmpty()) {
                            for (Map.Entry entry : (Set<Map.Entry>) memberMethods.entrySet()) {
                                MemberKey memberKey = (MemberKey) entry.getKey();
                                // A zero-argument hashCode entry is pointed at Object.hashCode,
                                // and Object's declared annotations for that method are merged
                                // into the holder's. An exception from the lookup or the merge is
                                // swallowed, and the entry keeps its previous method or
                                // annotations.
                                if ("hashCode".equals(memberKey.getName()) && memberKey.argCount() == 0) {
                                    try {
                                        Method declaredMethod = Object.class.getDeclaredMethod(memberKey.getName());
                                        MethodHolder methodHolder = (MethodHolder) entry.getValue();
                                        methodHolder.annotations = methodCollector.mergeAnnotations(methodHolder.annotations, declaredMethod.getDeclaredAnnotations());
                                        methodHolder.method = declaredMethod;
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }
                // Finding no methods still yields a fresh AnnotatedMethodMap, which is cached like any
                // other result.
                if (memberMethods.isEmpty()) {
                    memberMap = new AnnotatedMethodMap();
                } else {
                    int size = memberMethods.size();
                    // Entries whose holder has no Method are left out, so the result can hold
                    // fewer entries than memberMethods.
                    Map methods = new LinkedHashMap<>(size);
                    for (Map.Entry entry : (Set<Map.Entry>) memberMethods.entrySet()) {
                        MethodHolder methodHolder = (MethodHolder) entry.getValue();
                        Method method = methodHolder.method;
                        AnnotatedMethod annotatedMethod;
                        if (method == null) {
                            annotatedMethod = null;
                        } else {
                            // Each AnnotatedMethod uses the resolver stored in its own holder.
                            annotatedMethod = new AnnotatedMethod(methodHolder.resolver, method, methodHolder.annotations.asAnnotationMap(), null);
                        }
                        if (annotatedMethod != null) {
                            methods.put(entry.getKey(), annotatedMethod);
                        }
                    }
                    memberMap = new AnnotatedMethodMap(methods);
                }
            } else {
                // No JavaType: an empty map, cached like any other result.
                memberMap = new AnnotatedMethodMap();
            }
            this.cachedMethods = memberMap;
        }
        return memberMap;
    }

    @Override // app.introspect.AnnotatedBase
    public String getName() {
        // The raw class's binary name from Class.getName, for example a nested class appears as
        // Outer$Inner.
        return this.rawType.getName();
    }

    /**
     * Computes the field list once. A collector built with the introspector, type factory and
     * mix-in settings gathers field holders, and each holder becomes an AnnotatedField. A null
     * type or a null holder map gives an empty list, and every outcome is cached.
     */
    public final List collectFields() {
        List list = this.cachedFields;
        if (list == null) {
            JavaType javaType = this.type;
            if (javaType == null) {
                list = Collections.emptyList();
            } else {
                AnnotationIntrospector annotationIntrospector = this.introspector;
                TypeFactory typeFactory = this.typeFactory;
                MixInResolver mixInResolver = this.mixIns;
                boolean enabled = this.mixInsEnabled;
                Map map = new MemberAnnotationCollector(annotationIntrospector, typeFactory, mixInResolver, enabled).collectFields(this, javaType);
                if (map == null) {
                    list = Collections.emptyList();
                } else {
                    // Each holder becomes an AnnotatedField with its own resolver and annotations,
                    // in the map's iteration order.
                    ArrayList fields = new ArrayList(map.size());
                    for (FieldHolder fieldHolder : (Collection<FieldHolder>) map.values()) {
                        fields.add(new AnnotatedField(fieldHolder.resolver, fieldHolder.field, fieldHolder.annotations.asAnnotationMap()));
                    }
                    list = fields;
                }
            }
            // Stored even when empty, so later calls return this same list.
            this.cachedFields = list;
        }
        return list;
    }

    @Override // app.introspect.AnnotatedBase
    public int hashCode() {
        // Matches equals, which compares only rawType.
        return this.rawType.hashCode();
    }

    @Override // app.introspect.AnnotatedBase
    public String toString() {
        // MessageUtils.appendClassName writes the raw class name between this prefix and the
        // closing bracket.
        StringBuilder sb = new StringBuilder("[AnnotedClass ");
        return MessageUtils.appendClassName(this.rawType, sb, "]");
    }

    @Override // app.introspect.AnnotatedBase
    public AnnotatedElement getAnnotated() {
        // The raw class itself is the reflective element, so annotation queries on it see only the
        // class's own annotations, not mix-in ones.
        return this.rawType;
    }

    // The type variable that a type argument names, directly or as the single upper bound of a
    // wildcard ("? extends T"); null for anything else.
    private static TypeVariable maybeGetTypeVariable(Type type) {
        if (type instanceof TypeVariable) {
            return (TypeVariable) type;
        }
        if (type instanceof WildcardType) {
            WildcardType wildcard = (WildcardType) type;
            Type[] upper = wildcard.getUpperBounds();
            // Example: ? extends T has no lower bound and one upper bound, so T is returned. ?
            // super T has a lower bound and gives null. A bare ? recurses into its Object upper
            // bound, which is a Class, and gives null.
            if (wildcard.getLowerBounds().length == 0 && upper.length == 1) {
                return maybeGetTypeVariable(upper[0]);
            }
        }
        return null;
    }

    // True when boundType fits the bound: a subtype of its raw class and, for a parameterized
    // bound, with each type argument fitting in turn.
    private static boolean validateBound(TypeResolutionContext context, JavaType boundType, Type bound) {
        // The bound is resolved through context, so a bound that names a class type variable uses
        // that context's bindings. Example: boundType Integer against bound Number passes this
        // check and, since Number is not parameterized, gives true; String against Number gives
        // false.
        if (!boundType.isTypeOrSubTypeOf(context.resolveType(bound).getRawClass())) {
            return false;
        }
        if (bound instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) bound).getActualTypeArguments();
            TypeBindings bindings = boundType.getBindings();
            // A parameterized bound needs boundType to carry exactly as many bindings as the bound
            // has arguments. Each pair is then checked by position, recursively; for example,
            // List<String> against a bound with one argument compares String with that argument.
            if (bindings.size() != arguments.length) {
                return false;
            }
            for (int i = 0; i < arguments.length; i++) {
                if (!validateBound(context, bindings.getBoundType(i), arguments[i])) {
                    return false;
                }
            }
        }
        return true;
    }
}

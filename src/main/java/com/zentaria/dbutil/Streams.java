/*
 * Two stream helpers built on plain iterators: zip pairs the elements of two streams through a
 * combining function, and batch groups one stream into consecutive lists. Both take their sources'
 * iterators at call time and wrap one iterator in a new sequential stream. The returned stream
 * therefore consumes the sources lazily and can be traversed only once.
 */
package com.zentaria.dbutil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.BiFunction;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class Streams {

    public static <A, B, C> Stream<C> zip(Stream<A> first, Stream<B> second, BiFunction<A, B, C> combine) {
        ZipIterator<A, B, C> zipIterator = new ZipIterator<>(first.iterator(), second.iterator(), combine);

        // The Iterable hands back the same ZipIterator on every call, so only one traversal is
        // meaningful. false makes the result sequential.
        return StreamSupport.stream(((Iterable<C>) () -> zipIterator).spliterator(), false);
    }

    private static class ZipIterator<A, B, C> implements Iterator<C> {

        final Iterator<A> firstIterator;
        final Iterator<B> secondIterator;
        final BiFunction<A, B, C> combiner;

        ZipIterator(Iterator<A> firstIterator, Iterator<B> secondIterator, BiFunction<A, B, C> combiner) {
            this.firstIterator = firstIterator;
            this.secondIterator = secondIterator;
            this.combiner = combiner;
        }

        @Override
        public boolean hasNext() {
            boolean firstContinue = firstIterator.hasNext();
            boolean secondContinue = secondIterator.hasNext();

            // Both sides are checked before each element, so zipping [1,2,3] with [a,b] yields
            // (1,a) and (2,b) and then throws on the third hasNext rather than silently dropping
            // 3.
            if (firstContinue != secondContinue) {
                throw new IllegalStateException("Internal error. Cannot combine streams of unequal length.");
            }

            return firstContinue && secondContinue;
        }

        @Override
        public C next() {
            return combiner.apply(firstIterator.next(), secondIterator.next());
        }
    }

    public static <T> Stream<List<T>> batch(Stream<T> stream, int size) {

        Checks.checkPositiveInt(size);

        final Iterator<T> iterator = stream.iterator();

        return StreamSupport.stream(
                Spliterators.spliteratorUnknownSize(
                        new Iterator<List<T>>() {

                            @Override
                            public boolean hasNext() {
                                return iterator.hasNext();
                            }

                            @Override
                            public List<T> next() {
                                return nextBatch();
                            }

                            public List<T> nextBatch() {
                                List<T> batch = new ArrayList<T>();
                                // Takes up to size elements, so only the last batch can be
                                // shorter, e.g. five elements with size 2 give [a,b], [c,d], [e].
                                // With size 0 the loop would add nothing, and a non-empty source
                                // would yield empty lists without end.
                                for (int i = 0; i < size && iterator.hasNext(); i++) {
                                    batch.add(iterator.next());
                                }

                                return Collections.unmodifiableList(batch);
                            }
                        }, Spliterator.ORDERED)
                , false);
    }
}

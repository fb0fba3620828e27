% Writes a feature model, concept(Name, Features), as a Graphviz digraph: the concept is the root
% and each feature has an edge from its parent, labelled with the feature's kind.

traverseConcept(concept(Name, Features)) :-
    write('digraph "'), write(Name), write('" {\n'),
    write('  "'), write(Name), write('" [shape=box];\n'),
    traverseFeatures(Name, Features),
    write('}\n').

traverseFeatures(_, []).
traverseFeatures(Parent, [Feature | Features]) :-
    traverseFeature(Parent, Feature),
    traverseFeatures(Parent, Features).

traverseFeature(Parent, mandatory(F)) :- traverseGroup(Parent, mandatory, [F]).
traverseFeature(Parent, optional(F)) :- traverseGroup(Parent, optional, [F]).
traverseFeature(Parent, alternative(Fs)) :- traverseGroup(Parent, alternative, Fs).
traverseFeature(Parent, or(Fs)) :- traverseGroup(Parent, or, Fs).

traverseGroup(_, _, []).
traverseGroup(Parent, Kind, [F | Fs]) :-
    featureName(F, Name),
    write('  "'), write(Parent), write('" -> "'), write(Name),
    write('" [label="'), write(Kind), write('"];\n'),
    subFeatures(F, Name),
    traverseGroup(Parent, Kind, Fs).

featureName(feature(Name, _), Name) :- !.
featureName(Name, Name).

subFeatures(feature(Name, Features), Name) :- !, traverseFeatures(Name, Features).
subFeatures(_, _).

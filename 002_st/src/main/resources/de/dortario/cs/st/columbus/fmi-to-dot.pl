% Writes a feature model instance, concept(Name, Selected), as a Graphviz digraph: the concept is
% the root and each selected feature has an edge from its parent.

traverseConcept(concept(Name, Selected)) :-
    write('digraph "'), write(Name), write('" {\n'),
    write('  "'), write(Name), write('" [shape=box];\n'),
    traverseSelected(Name, Selected),
    write('}\n').

traverseSelected(_, []).
traverseSelected(Parent, [feature(Name, Selected) | Rest]) :- !,
    writeEdge(Parent, Name),
    traverseSelected(Name, Selected),
    traverseSelected(Parent, Rest).
traverseSelected(Parent, [Name | Rest]) :-
    writeEdge(Parent, Name),
    traverseSelected(Parent, Rest).

writeEdge(Parent, Name) :-
    write('  "'), write(Parent), write('" -> "'), write(Name), write('";\n').
